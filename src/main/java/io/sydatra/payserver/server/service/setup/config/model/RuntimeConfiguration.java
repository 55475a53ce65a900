/*
 * Mutable holder whose getters return the device list, the signature flag and the location, the
 * last wrapped in Optional so an unset location reads as empty.
 */
package io.sydatra.payserver.server.service.setup.config.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Configuration read while messages are processed: the devices, whether signature actions go to
 * the client, and the optional locale, location and maximum receipt line length.
 */
public class RuntimeConfiguration {

    /**
     * Starts as an empty list, so getDeviceConfigs returns null only after null is set; the getter
     * returns this same list, not a copy.
     */
    private List<DeviceConfig> deviceConfigs = new ArrayList<>();
    /**
     * A primitive, so it reads false until it is set.
     */
    private boolean enableSignatureActions;
    private String locale;
    private String location;
    private Integer maxReceiptLineLength;

    public List<DeviceConfig> getDeviceConfigs() {
        return deviceConfigs;
    }

    public void setDeviceConfigs(List<DeviceConfig> deviceConfigs) {
        this.deviceConfigs = deviceConfigs;
    }

    public boolean getEnableSignatureActions() {
        return enableSignatureActions;
    }

    public void setEnableSignatureActions(boolean enableSignatureActions) {
        this.enableSignatureActions = enableSignatureActions;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Optional<String> getLocation() {
        return Optional.ofNullable(location);
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMaxReceiptLineLength(Integer maxReceiptLineLength) {
        this.maxReceiptLineLength = maxReceiptLineLength;
    }
}
