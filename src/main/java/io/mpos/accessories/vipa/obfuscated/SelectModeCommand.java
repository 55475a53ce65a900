/*
 * Builds an APDU with class 0xD0 and instruction 0x00 and no data; enabled gives P1 0x01 and P2
 * 0x02, disabled gives P1 0x00 and P2 0x01.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class SelectModeCommand implements ApduCommandSource {
    private final boolean enabled;

    public SelectModeCommand(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public ApduCommand toApdu() {
        return new ApduCommand((byte) 0xD0,
                (byte) 0x00,
                enabled ? (byte) 0x01 : (byte) 0x00,
                enabled ? (byte) 0x02 : (byte) 0x01);
    }
}
