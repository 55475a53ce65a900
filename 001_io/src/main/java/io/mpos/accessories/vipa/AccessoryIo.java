package io.mpos.accessories.vipa;

import io.mpos.accessories.vipa.obfuscated.ApduCommandSource;
import io.mpos.accessories.vipa.obfuscated.ProtocolConfig;

/**
 * Writes commands to the VIPA terminal of one accessory: each command is encoded by the
 * accessory's session into block frames, which go out through the accessory's communication
 * module. The flag of the two-argument forms asks the link to apply its response timeout.
 */
public final class AccessoryIo {
    private final VipaPaymentAccessory accessory;
    private final ProtocolConfig protocolConfig;

    public AccessoryIo(VipaPaymentAccessory accessory, ProtocolConfig protocolConfig) {
        this.accessory = accessory;
        this.protocolConfig = protocolConfig;
    }

    public VipaPaymentAccessory getAccessory() {
        return accessory;
    }

    public VipaPaymentAccessory getPaymentAccessory() {
        return accessory;
    }

    public void send(ApduCommandSource command) {
        send(command, false);
    }

    public void send(ApduCommandSource command, boolean applyTimeout) {
        for (byte[] frame : accessory.vipaSession.encode(command, protocolConfig)) {
            accessory.sendData(frame, applyTimeout);
        }
    }

    public void sendCommand(ApduCommandSource command) {
        send(command, false);
    }

    public void sendCommand(ApduCommandSource command, boolean applyTimeout) {
        send(command, applyTimeout);
    }
}
