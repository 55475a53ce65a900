package io.mpos.accessories;

/**
 * The accessory detail object containing some readable information of the accessory such as serial number, versions, etc.
 */
public interface AccessoryDetails {

    /**
     * @return The serial number of the device.
     */
    String getSerialNumber();

    /**
     * @return The accessory OS version
     */
    String getOsVersion();

    /**
     * @return The version of the software that controls the device.
     */
    String getSoftwareVersion();

    /**
     * @return Returns a string describing the device type. Note that this is vendor specific and not predefined.
     */
    String getType();

    /**
     * @return Returns a {@link AccessoryType}, that describes the accessory
     */
    AccessoryType getAccessoryType();

}
