/*
 * Maps a binary TLV under tag TAG whose value must be exactly FIXED_LENGTH bytes. create enforces
 * that length, and wrap checks the tag and then delegates to create, so both entry points share
 * one length rule. For example, a two-byte value throws IllegalArgumentException from either.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationPriorityIndicator extends MappedBinaryTlv {

    public static int TAG = 0x87;

    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int FIXED_LENGTH = 1;

    private TagApplicationPriorityIndicator(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Priority of the application";
    }

    public static TagApplicationPriorityIndicator create(byte[] value){
        // Reading length first means a null array throws NullPointerException before any other
        // check.
        if (value.length != FIXED_LENGTH){
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }

        return new TagApplicationPriorityIndicator(value);
    }

    public static TagApplicationPriorityIndicator wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        return create(tlv.getValue());
    }

}
