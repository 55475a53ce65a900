/*
 * Builds a bit mask TLV from an AlphanumericMode. fromMode is the only way to create one, so each
 * value is four bytes.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaAlphanumericBitMask extends MappedBinaryTlv {
    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xdfb005);

    private VipaAlphanumericBitMask(final byte[] value) {
        super(TAG_BYTES, value);
    }

    public static VipaAlphanumericBitMask fromMode(final AlphanumericMode mode) {
        // The mode byte goes last, after three zero bytes: NUMERIC_ONLY yields 00 00 00 08 and
        // MIXED yields 00 00 00 01. A null mode throws NullPointerException.
        return new VipaAlphanumericBitMask(new byte[] { 0x00, 0x00, 0x00, mode.value });
    }

    @Override
    public final String getDescription() {
        return "Vipa Alphanumeric Bit Mask";
    }

    public enum AlphanumericMode {
        MIXED((byte) 0x01), NUMERIC_ONLY((byte) 0x08);

        private byte value;

        private AlphanumericMode(final byte value) {
            this.value = value;
        }


    }
}
