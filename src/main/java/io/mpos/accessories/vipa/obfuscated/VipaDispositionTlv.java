/*
 * Builds a one-byte binary TLV for message disposition from a boolean.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaDispositionTlv extends MappedBinaryTlv {

    private static int tag = 0xdfec7d;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tag);

    private VipaDispositionTlv(byte disposition) {
        super(tagBytes, new byte[]{disposition});
    }

    @Override
    public final String getDescription() {
        return "Code that defines the disposition of a message";
    }

    /**
     * true is encoded as the single byte 0x01, and false as 0x00.
     */
    public static VipaDispositionTlv fromBoolean(boolean yes) {
        return new VipaDispositionTlv(yes ? (byte) 0x01 : (byte) 0x00);
    }

}
