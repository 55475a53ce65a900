/*
 * Disconnects the repository's devices, either all of them or all but the current one, and skips
 * any that are not connected. For each connected device it asks that device's provider to
 * disconnect, then marks the connection disconnected.
 */
package io.sydatra.payserver.server.service.resource;

import java.util.stream.Stream;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceDisconnectorImpl implements DeviceDisconnector {

    private static final Logger logger = LoggerFactory.getLogger(DeviceDisconnectorImpl.class);



    private DeviceRepository deviceRepository;

    @Inject
    public DeviceDisconnectorImpl(DeviceRepository deviceRepository) {
        this.deviceRepository = deviceRepository;
    }

    @Override
    public void disconnectFromAll() {
        disconnect( deviceRepository.getAll().stream() );
    }

    @Override
    public void disconnectFromOtherDevices(Device currentDevice) {
        disconnect(
            deviceRepository.getAll()
                .stream()
                .filter(device -> !device.equals(currentDevice) )
        );
    }

    private void disconnect(Stream<Device> devicesToCheck) {
        devicesToCheck
            .filter(device -> device.getDeviceConnection().isConnected())
            .forEach(device -> {
                device.getDeviceConnection().getSdkAccessoryModuleProvider().disconnectDevice(error -> {
                    if (error != null) {
                        logger.error("An error occured when trying to disconnect", error);
                    }
                });

                // Runs right after the request rather than inside the listener, so the device
                // counts as disconnected even when the provider reports an error, which is only
                // logged.
                device.getDeviceConnection().setDisconnected();
            });
    }

}
