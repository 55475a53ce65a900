/*
 * Device-state APDUs with class 0xD0 and instruction 0x62 that differ only in P1 and P2 and carry
 * no data. The constructor is private, so instances come only from the five factory methods.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class DeviceStateCommand implements ApduCommandSource {
    private final byte instructionP1;
    private final byte instructionP2;

    /**
     * Factory P1/P2 pairs: standby 00/00, powerSaving 03/00, sleep 02/00, beginSession 06/09,
     * endSession 06/0A.
     */
    public static DeviceStateCommand standby() {
        return new DeviceStateCommand(
                (byte) 0x00,
                (byte) 0x00
        );
    }

    public static DeviceStateCommand powerSaving() {
        return new DeviceStateCommand(
                (byte) 0x03,
                (byte) 0x00
        );
    }

    public static DeviceStateCommand sleep() {
        return new DeviceStateCommand(
                (byte) 0x02,
                (byte) 0x00
        );
    }

    public static DeviceStateCommand beginSession() {
        return new DeviceStateCommand(
                (byte) 0x06,
                (byte) 0x09
        );
    }

    public static DeviceStateCommand endSession() {
        return new DeviceStateCommand(
                (byte) 0x06,
                (byte) 0x0a
        );
    }

    private DeviceStateCommand(byte instructionP1,
                               byte instructionP2) {
        this.instructionP1 = instructionP1;
        this.instructionP2 = instructionP2;
    }

    @Override
    public ApduCommand toApdu() {
        return new ApduCommand(
                (byte) 0xD0,
                (byte) 0x62,
                instructionP1,
                instructionP2
        );
    }
}
