/*
 * Response model for a merchant login that pairs the device list with an information object. Both
 * are plain fields with no checks. toString embeds each value's own toString output, so an
 * information object that was never set prints as "information=null".
 */
package io.sydatra.payserver.bridge.model.message.response;

import io.sydatra.payserver.bridge.model.server.DeviceInformation;

import java.util.List;

/**
 * The configured devices and, when a location is configured, the server information.
 */
public class LoginMerchantResponse {

    private List<DeviceInformation> devices;
    /**
     * Stays null unless setInformation is called.
     */
    private LoginMerchantResponseInformation information;

    public List<DeviceInformation> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceInformation> devices) {
        this.devices = devices;
    }

    public LoginMerchantResponseInformation getInformation() {
        return information;
    }

    public void setInformation(LoginMerchantResponseInformation information) {
        this.information = information;
    }

    @Override
    public String toString() {
        return "LoginMerchantResponse{" +
                "devices=" + devices +
                ", information=" + information +
                '}';
    }
}
