package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Numeric TLV under tag 0x80 that carries a file size.
 */
public final class VipaFileSizeTlv extends MappedNumericTlv {

    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(0x80);

    private VipaFileSizeTlv(byte[] bytes) {
        super(tagBytes, bytes);
    }

    /**
     * Creates a {@link VipaFileSizeTlv} object with the given value in bytes.
     *
     * @param size the content as {@link ByteHelper#intTo32BitArray(int)} encoded value
     * @return the new {@link VipaFileSizeTlv} object
     */
    public static VipaFileSizeTlv fromValue(int size) {
        // The value is always the 32-bit encoding of size, so its length does not depend on how
        // large the size is.
        return new VipaFileSizeTlv(ByteHelper.intTo32BitArray(size));
    }

    @Override
    public final String getDescription() {
        return "VIPA File Size";
    }

}
