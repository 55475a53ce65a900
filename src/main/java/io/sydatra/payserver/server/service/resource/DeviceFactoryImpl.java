/*
 * Builds a Device from a DeviceConfig. The injected converter reads the same config twice: once
 * into the DeviceInformation that describes the device, and once into the AccessoryParameters. The
 * two results are then paired in a new DeviceImpl.
 */
package io.sydatra.payserver.server.service.resource;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.sydatra.payserver.bridge.model.server.DeviceInformation;
import io.sydatra.payserver.server.service.setup.config.model.DeviceConfig;
import io.sydatra.payserver.server.service.setup.conversion.DeviceConfigConverter;

import javax.inject.Inject;

public class DeviceFactoryImpl implements DeviceFactory {
    private DeviceConfigConverter deviceConfigConverter;

    @Inject
    public DeviceFactoryImpl(DeviceConfigConverter deviceConfigConverter) {
        this.deviceConfigConverter = deviceConfigConverter;
    }

    @Override
    public Device create(DeviceConfig deviceConfig) {
        final DeviceInformation information = deviceConfigConverter.toDeviceInformation(deviceConfig);
        final AccessoryParameters accessoryParameters = deviceConfigConverter.toAccessoryParameters(deviceConfig);

        // Every call constructs a new DeviceImpl, so two calls with the same config give two
        // separate devices and nothing is cached here.
        return new DeviceImpl(information, accessoryParameters);
    }
}
