/*
 * Single-byte binary TLV holding an option id. It is built either from a parsed TLV or from an
 * int, and both paths are validated.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaOptionId extends MappedBinaryTlv {

    public static int TAG_NUMBER = 0xDFA202;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_NUMBER);
    /**
     * The exact value length that fromTlv demands of a parsed entry.
     */
    private static int LENGTH = 1;

    private VipaOptionId(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

    /**
     * Checks the tag first, then that the value is exactly one byte. E.g. a two-byte value is
     * rejected with IllegalArgumentException even when the tag is correct.
     */
    public static VipaOptionId fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        } else if (tlv.getValue().length != LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + LENGTH);
        } else {
            return new VipaOptionId(tlv.getValue());
        }
    }

    /**
     * Accepts 1 to 8 inclusive and stores the number as one byte; e.g. 3 gives 03. Both 0 and 9
     * throw IllegalArgumentException with the allowed range in the message.
     */
    public static VipaOptionId fromOptionId(int optionId) {
        final int MIN_OPTION = 1;
        final int MAX_OPTION = 8;

        if (optionId >= MIN_OPTION && optionId <= MAX_OPTION) {
            return new VipaOptionId(new byte[]{(byte) optionId});
        } else {
            throw new IllegalArgumentException(String.format("The optionId must be between %s and %s", MIN_OPTION, MAX_OPTION));
        }
    }

}
