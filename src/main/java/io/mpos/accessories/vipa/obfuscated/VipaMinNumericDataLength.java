/*
 * Builds a one-byte binary TLV that holds a minimum numeric data length.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaMinNumericDataLength extends MappedBinaryTlv {

    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDF8306);

    private VipaMinNumericDataLength(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The byte is stored unchecked as the whole value, so all 256 byte values are accepted.
     */
    public static VipaMinNumericDataLength fromByte(byte value) {
        return new VipaMinNumericDataLength(new byte[]{value});
    }

    @Override
    public String getDescription() {
        return "Vipa Minimum Numeric Data Length";
    }

}
