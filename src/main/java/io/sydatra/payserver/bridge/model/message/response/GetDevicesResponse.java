/*
 * Response model holding the device list. toString prints the list through each
 * DeviceInformation's own toString, and a null list prints as "devices=null".
 */
package io.sydatra.payserver.bridge.model.message.response;

import io.sydatra.payserver.bridge.model.server.DeviceInformation;

import java.util.List;

/**
 * The configured devices, each with the resource path that addresses it.
 */
public class GetDevicesResponse {

    private List<DeviceInformation> devices;

    public List<DeviceInformation> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceInformation> devices) {
        this.devices = devices;
    }

    @Override
    public String toString() {
        return "GetDevicesResponse{" +
                "devices=" + devices +
                '}';
    }
}
