/*
 * Builds a fixed four-byte APDU with class 0xC0, instruction 0x01 and zero P1 and P2; it carries
 * no data, and every call gives the same bytes.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class GetStatusCommand implements ApduCommandSource {
    @Override
    public ApduCommand toApdu() {
        return new ApduCommand((byte) 0xC0,
                (byte) 0x01,
                (byte) 0x00,
                (byte) 0x00);
    }
}
