/*
 * Wraps a byte count to read as a binary TLV, created only through fromInt.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaNumberOfBytesToRead extends MappedBinaryTlv {
    private static  int TAG_INT = 0xdfde7c;


    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_INT);

    private VipaNumberOfBytesToRead(final byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Encodes the count with ByteHelper.intTo32BitArray, unlike the tag, which uses the stripped
     * encoding. The value width therefore stays the same for small counts.
     */
    public static VipaNumberOfBytesToRead fromInt(final int value) {
        return new VipaNumberOfBytesToRead(ByteHelper.intTo32BitArray(value));
    }

    @Override
    public final String getDescription() {
        return "VIPA number of bytes to read";
    }
}
