/*
 * Turns one parsed device entry into the SDK's connection parameters. It first maps the device
 * type to an accessory family, then picks a builder by comlink. It also builds a DeviceInformation
 * by copying name, identifier, type and comlink. Keep-alive and idle screen text are passed to the
 * builder only when present, as is the secondary port in the Bluetooth branch. The class holds no
 * state, so each call depends only on its argument.
 */
package io.sydatra.payserver.server.service.setup.conversion;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.parameters.MockBuilder;
import io.mpos.accessories.parameters.SerialPortBuilder;
import io.mpos.accessories.parameters.TcpBuilder;
import io.sydatra.payserver.bridge.model.server.DeviceInformation;
import io.sydatra.payserver.bridge.model.server.DeviceType;
import io.sydatra.payserver.server.exception.ServerSetupException;
import io.sydatra.payserver.server.service.setup.config.model.DeviceConfig;

import java.util.List;

/*
* Converts server DeviceConfig model to DeviceInformation and SDK AccessoryParameters.
* */
public class DeviceConfigConverterImpl implements DeviceConfigConverter {

    @Override
    public AccessoryParameters toAccessoryParameters(DeviceConfig deviceConfig) {
        // The family is resolved before the comlink is examined, so an unsupported device type
        // throws even when its comlink branch would have worked.
        AccessoryFamily family = deviceTypeToFamily(deviceConfig.getType());

        switch (deviceConfig.getComlink()) {
            case MOCK:
                // A mocked accessory needs no address or port; only keep-alive and idle text are
                // applied.
                MockBuilder mockBuilder = new AccessoryParameters.Builder(family).mocked();
                deviceConfig.getKeepAlive().ifPresent(keepAlive -> mockBuilder.keepAlive(keepAlive));
                deviceConfig.getIdleScreenText().ifPresent(texts -> mockBuilder.idleText(toStringArray(texts)));
                return mockBuilder.build();
            case WIFI:
                // The Wi-Fi branch needs both remote and port present, because an empty Optional
                // throws NoSuchElementException. The port is held as text and parsed, so "8080"
                // becomes 8080 and a non-numeric value throws NumberFormatException.
                TcpBuilder wirelessBuilder = new AccessoryParameters.Builder(family)
                        .tcp(deviceConfig.getRemote().get(), Integer.parseInt(deviceConfig.getPort().get()));
                deviceConfig.getKeepAlive().ifPresent(keepAlive -> wirelessBuilder.keepAlive(keepAlive));
                deviceConfig.getIdleScreenText().ifPresent(texts -> wirelessBuilder.idleText(toStringArray(texts)));
                return wirelessBuilder.build();
            case BLUETOOTH:
                // Bluetooth passes the port text straight to the serial-port builder and is the
                // only branch that forwards a secondary port.
                SerialPortBuilder bluetoothBuilder = new AccessoryParameters.Builder(family)
                        .serialPort(deviceConfig.getPort().get());
                deviceConfig.getKeepAlive().ifPresent(keepAlive -> bluetoothBuilder.keepAlive(keepAlive));
                deviceConfig.getSecondaryPort().ifPresent(secondaryPort -> bluetoothBuilder.secondaryPort(secondaryPort));
                deviceConfig.getIdleScreenText().ifPresent(texts -> bluetoothBuilder.idleText(toStringArray(texts)));
                return bluetoothBuilder.build();
            case USB:
                SerialPortBuilder usbBuilder = new AccessoryParameters.Builder(family)
                        .serialPort(deviceConfig.getPort().get());
                deviceConfig.getKeepAlive().ifPresent(keepAlive -> usbBuilder.keepAlive(keepAlive));
                deviceConfig.getIdleScreenText().ifPresent(texts -> usbBuilder.idleText(toStringArray(texts)));
                return usbBuilder.build();
            default:
                // Reached for any comlink value without a branch above, turning it into a setup
                // failure.
                throw new ServerSetupException("Cannot create SDK AccessoryParameters for device comlink: " + deviceConfig.getComlink());
        }
    }

    @Override
    public DeviceInformation toDeviceInformation(DeviceConfig deviceConfig) {
        DeviceInformation information = new DeviceInformation();
        // Name must be present or get() throws; identifier, type and comlink are copied as they
        // are.
        information.setName(deviceConfig.getName().get());
        information.setIdentifier(deviceConfig.getIdentifier());
        information.setType(deviceConfig.getType());
        information.setComlink(deviceConfig.getComlink());
        return information;
    }



    /**
     * INGENICO and any type not listed are rejected with ServerSetupException rather than mapped
     * to a family.
     */
    private AccessoryFamily deviceTypeToFamily(DeviceType type) {
        switch (type) {
            case MOCK:
                return AccessoryFamily.MOCK;
            case MIURA:
                return AccessoryFamily.MIURA_MPI;
            case INGENICO:
                throw new ServerSetupException("Ingenico devices are no longer supported.");
            case VERIFONE:
                return AccessoryFamily.VERIFONE_VIPA;
            default:
                throw new ServerSetupException("Cannot create SDK AccessoryFamily for device type: " + type);
        }
    }

    /**
     * Null or empty input gives a zero-length array; otherwise the elements keep list order, so
     * ["Welcome", "Tap card"] becomes a two-element array.
     */
    private String[] toStringArray(List<String> list) {
        if (list == null || list.isEmpty()) {
            return new String[0];
        }
        return list.toArray(new String[list.size()]);
    }

}
