/*
 * Declares the two conversions from a parsed device configuration: one into SDK accessory
 * connection parameters, and one into the DeviceInformation description of the device.
 */
package io.sydatra.payserver.server.service.setup.conversion;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.sydatra.payserver.bridge.model.server.DeviceInformation;
import io.sydatra.payserver.server.service.setup.config.model.DeviceConfig;

public interface DeviceConfigConverter {

    AccessoryParameters toAccessoryParameters(DeviceConfig deviceConfig);

    DeviceInformation toDeviceInformation(DeviceConfig deviceConfig);
}
