/*
 * Maps a numeric TLV under tag TAG with a one-byte value, built only from an already parsed
 * PrimitiveTlv through wrap. The tag is checked before the length, so a TLV that is wrong on both
 * counts reports the tag.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagCryptogramInformationData extends MappedNumericTlv {

    /**
     * Unlike the other tag classes, these fields are final with constant initializers, so TAG is a
     * compile-time constant and declaration order does not affect TAG_BYTES.
     */
    public static final int TAG = 0x9F27;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static final int FIXED_LENGTH = 1;

    private TagCryptogramInformationData(byte[] bytes) {
        super(TAG_BYTES, bytes);
    }

    @Override
    public String getDescription() {
        return "The result of a cryptogram generation";
    }
    
    public static TagCryptogramInformationData wrap(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        } else if (primitiveTlv.getValue().length != FIXED_LENGTH){
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        return new TagCryptogramInformationData(primitiveTlv.getValue());
    }

}
