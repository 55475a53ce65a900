package io.mpos.platform;

import java.text.DateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Provides information about the hardware and software of the current device. Note that the manufacturer, device and operating system information are
 * not guaranteed to be true but should give an indication as to what kind of device the SDK is being run on.
 *
 */
public interface DeviceInformation {

    /**
     * enum to identify the underlying
     * operating system.
     */
    enum OperatingSystem {
        /**
         * Each constant carries a display name that differs from the constant name, for example
         * OSX carries "Mac OS X".
         */
        ANDROID("Android"), WINDOWS("Windows"), LINUX("Linux"), OSX("Mac OS X"), GENERIC("Generic");

        private final String mOsName;

        OperatingSystem(String os) {
            mOsName = os;
        }

        /**
         * returns true, if otherName equals this OperatingSystem name,
         * false otherwise.
         *
         * @param otherName name of operating system
         * @return true, if otherName equals this name
         */
        public boolean equalsName(String otherName) {
            // Compares case-sensitively against the display name, not the constant name. For OSX,
            // "Mac OS X" matches but "OSX" and "mac os x" do not. Null yields false.
            return (null != otherName) && mOsName.equals(otherName);
        }

        @Override
        public String toString() {
            // Returns the display name, so OperatingSystem.valueOf(toString()) throws for every
            // constant. Use equalsName to map a display name back.
            return mOsName;
        }
    }

	/**
	 * @return An identifier for the current device. This is not guaranteed to be constant even if the software is installed on the same device.
	 */
	public String getDeviceIdentifier();

    /**
     * @return the underlying operating system. (see {@link OperatingSystem})
     */
    public OperatingSystem getOperatingSystem();

    /**
     * Returns hardware and/or software manufacturer as a String. It may not be 
     * possible to determine this consistently on all platforms.
     * If unknown, an empty String will be returned 
     * 
     * @return platform manufacturer- or empty String if unknown
     */
	public String getManufacturer();
	
	/**
	 * Returns the device name or model name. It may not be 
     * possible to determine this consistently on all platforms.
     * If unknown, an empty String will be returned
     * 
     * @return device name- or empty String if unknown
	 */
	public String getDeviceName();

	/**
	 * Returns operating system version. If unknown, an empty String will be returned 
	 * @return operating system version or empty String.
	 */
	public String getVersion();
	
	/**
	 * @return Locale of the current device.
	 */
	@NotNull
	public Locale getLocale();

    /**
     * @return The current date format definition.
     */
    public DateFormat getISO8601DateFormat();

    /**
     * Returns the applications SDK build information.
     *
     * @return an {@link SdkInformation} object.
     */
    SdkInformation getSdkInformation();
	
}
