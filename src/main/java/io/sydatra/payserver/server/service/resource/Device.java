/*
 * Exposes a device's descriptive information, its accessory parameters and its mutable connection
 * state through getters.
 */
package io.sydatra.payserver.server.service.resource;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.sydatra.payserver.bridge.model.server.DeviceInformation;

public interface Device {

    DeviceInformation getInformation();

    AccessoryParameters getAccessoryParameters();

    DeviceConnection getDeviceConnection();
}
