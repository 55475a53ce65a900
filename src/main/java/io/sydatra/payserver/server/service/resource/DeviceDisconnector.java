/*
 * Disconnects either every known device or every device except one.
 */
package io.sydatra.payserver.server.service.resource;

public interface DeviceDisconnector {
    void disconnectFromAll();
    void disconnectFromOtherDevices(Device currentDevice);
}
