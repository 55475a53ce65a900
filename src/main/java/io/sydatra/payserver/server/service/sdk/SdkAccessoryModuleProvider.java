/*
 * Exposes one accessory operation, disconnecting the device, reported through
 * DisconnectDeviceListener.
 */
package io.sydatra.payserver.server.service.sdk;

import io.sydatra.payserver.server.service.sdk.listener.DisconnectDeviceListener;

public interface SdkAccessoryModuleProvider {

    void disconnectDevice(DisconnectDeviceListener listener);

}
