/*
 * Wraps a one-byte length value for alphanumeric data, created only through fromByte.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaAlphanumericDataLength extends MappedBinaryTlv {
    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xdf8305);

    private VipaAlphanumericDataLength(final byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Always stores exactly one byte. A length above 127 must be passed as a cast byte: 200
     * becomes (byte) 200 and is kept as 0xC8.
     */
    public static VipaAlphanumericDataLength fromByte(final byte value) {
        return new VipaAlphanumericDataLength(new byte[] { value});
    }

    @Override
    public final String getDescription() {
        return "Vipa Alphanumeric Data Length";
    }
}
