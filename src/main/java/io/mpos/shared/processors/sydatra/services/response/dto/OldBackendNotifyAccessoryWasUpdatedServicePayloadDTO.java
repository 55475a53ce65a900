/*
 * Carries the firmware, software and config version strings plus a flag telling whether keys were
 * updated. It is a mutable bean, filled either through the four-argument constructor or through
 * the setters.
 */
package io.mpos.shared.processors.sydatra.services.response.dto;

public class OldBackendNotifyAccessoryWasUpdatedServicePayloadDTO {

    private String firmwareVersion;
    private String softwareVersion;

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    private String configVersion;
    private boolean didUpdateKeys;

    /**
     * Leaves the three strings null and didUpdateKeys false until the setters run.
     */
    public OldBackendNotifyAccessoryWasUpdatedServicePayloadDTO() {}

    /**
     * The flag comes first, and the three strings follow as firmware, software, config. Because
     * the strings share a type, swapping them still compiles.
     */
    public OldBackendNotifyAccessoryWasUpdatedServicePayloadDTO(boolean didUpdateKeys, String firmwareVersion, String softwareVersion, String configVersion) {
        this.firmwareVersion = firmwareVersion;
        this.didUpdateKeys = didUpdateKeys;
        this.softwareVersion = softwareVersion;
        this.configVersion = configVersion;
    }

    public void setDidUpdateKeys(boolean didUpdateKeys) {
        this.didUpdateKeys = didUpdateKeys;
    }

    public String getSoftwareVersion() {
       return softwareVersion;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public boolean isDidUpdateKeys() {
        return didUpdateKeys;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
