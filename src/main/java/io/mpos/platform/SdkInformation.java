package io.mpos.platform;

/**
 * getVersion and getBuild are Strings; compare SDK versions with getVersionNumber instead.
 */
public interface SdkInformation {

    /**
     * Returns the version of the SDK.
     *
     * @return The version String.
     */
    String getVersion();


    /**
     * Returns the SDK version, in Integer form which can be compared.
     *
     * @return The version Integer.
     */
    int getVersionNumber();


    /**
     * Returns the build nr.
     *
     * @return The build number.
     */
    String getBuild();

}
