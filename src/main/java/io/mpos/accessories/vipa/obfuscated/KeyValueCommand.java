/*
 * Sends a key and a value joined by a pipe as ASCII data in an APDU with class 0x00, instruction
 * 0xAA, P1 0x02 and P2 0x00.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class KeyValueCommand implements ApduCommandSource {
    private final String value;
    private final String key;

    public KeyValueCommand(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public ApduCommand toApdu() {
        // For example, key "lang" with value "en" gives "lang|en"; String.format writes a null key
        // or value as "null".
        String keyValueString = String.format("%s|%s", key, value);
        byte[] displayData = EnDecodeHelper.toAscii(keyValueString);

        return new ApduCommand((byte) 0x00, (byte) 0xAA,
                (byte) 0x02, (byte) 0x00, displayData);
    }
}
