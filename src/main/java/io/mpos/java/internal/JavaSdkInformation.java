/*
 * Reports the SDK version as fixed text and a fixed number, and reads the build label from
 * BuildConfig.
 */
package io.mpos.java.internal;

import io.mpos.platform.SdkInformation;

public class JavaSdkInformation implements SdkInformation {
    @Override
    public String getVersion() {
        return "2.40.0";
    }

    @Override
    public int getVersionNumber() {
        return 24000;
    }

    @Override
    public String getBuild() {
        return io.mpos.java.BuildConfig.BUILD;
    }
}
