/*
 * Sends the aid string's ASCII bytes as the data of an APDU with class 0x00, instruction 0xA4, P1
 * 0x04 and P2 0x00.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class SelectAppCommand implements ApduCommandSource {
    private String aid;

    public SelectAppCommand(final String aid) {
        this.aid = aid;
    }

    @Override
    public ApduCommand toApdu() {
        return new ApduCommand((byte) 0x00, (byte) 0xA4,
                (byte) 0x04, (byte) 0x00, EnDecodeHelper.toAscii(aid));
    }
}
