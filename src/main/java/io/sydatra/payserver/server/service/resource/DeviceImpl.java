/*
 * Pairs fixed device information and accessory parameters with a connection object that starts
 * disconnected.
 */
package io.sydatra.payserver.server.service.resource;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.sydatra.payserver.bridge.model.server.DeviceInformation;

public class DeviceImpl implements Device {

    private DeviceInformation information;
    private AccessoryParameters accessoryParameters;

    /**
     * Each device owns its own connection instance, so connecting one device never changes
     * another's state.
     */
    private DeviceConnection deviceConnection = new DeviceConnection();

    public DeviceImpl(DeviceInformation information, AccessoryParameters accessoryParameters) {
        this.information = information;
        this.accessoryParameters = accessoryParameters;

        // A new DeviceConnection already holds no provider; this makes the disconnected start
        // explicit.
        deviceConnection.setDisconnected();
    }

    @Override
    public DeviceInformation getInformation() {
        return information;
    }

    @Override
    public AccessoryParameters getAccessoryParameters() {
        return accessoryParameters;
    }

    @Override
    public DeviceConnection getDeviceConnection() {
        return deviceConnection;
    }
}
