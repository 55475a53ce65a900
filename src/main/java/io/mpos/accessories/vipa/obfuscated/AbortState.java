package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * Aborts whatever the terminal is doing (VIPA abort, D0 FF 00 00). The terminal confirms with
 * status word 9F 41.
 */
public final class AbortState implements ApduCommandSource {
    @Override
    public ApduCommand toApdu() {
        return new ApduCommand((byte) 0xD0, (byte) 0xFF, (byte) 0x00, (byte) 0x00);
    }
}
