/*
 * Wraps tag 95 as a five-byte binary TLV. Both factories end in create, which rejects any other
 * length. wrap adds a tag check in front, so hand-built and parsed values meet the same size rule.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Defines: tag '95', type 'Primitive'
 */
public class TagTerminalVerificationResults extends MappedBinaryTlv {

    public static int TAG = 0x95;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    /**
     * create enforces this length, and wrap goes through create, so every instance holds exactly
     * five bytes.
     */
    public static int FIXED_LENGTH = 5;

    private TagTerminalVerificationResults(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Status of the different functions as seen from the terminal";
    }

    public static TagTerminalVerificationResults create(byte[] value) {
        // A four- or six-byte array throws, with the expected length in the message.
        if (value.length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        return new TagTerminalVerificationResults(value);
    }

    /**
     * The tag is checked first; only a matching TLV reaches the length check in create.
     */
    public static TagTerminalVerificationResults wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return create(tlv.getValue());
    }
}
