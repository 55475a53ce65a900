/*
 * Sends a string as ASCII bytes in the data field of an APDU with class 0x00, instruction 0xC0, P1
 * 0x00 and P2 0x80.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class AsciiDataCommand implements ApduCommandSource {

    private String asciiValue;

    public AsciiDataCommand(final String asciiValue) {
        this.asciiValue = asciiValue;
    }

    @Override
    public ApduCommand toApdu() {
        byte[] byteValue = EnDecodeHelper.toAscii(asciiValue);

        return new ApduCommand((byte) 0x00, (byte) 0xC0,
                (byte) 0x00, (byte) 0x80, byteValue);
    }
}
