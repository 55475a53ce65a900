/*
 * Maps tag 9F12 onto an ISO Latin-1 alphanumeric TLV. wrap is the only factory: it checks the tag
 * and passes the raw value to the protected constructor without a length check.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphaNumericISOLatin1Tlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Defines: tag '9F12', type 'Primitive'
 */
public class TagPreferredApplicationNameISOLatin1 extends MappedAlphaNumericISOLatin1Tlv {

    public static int TAG = 0x9F12;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);


    /**
     * Protected, so subclasses can build instances from raw bytes without going through wrap.
     */
    protected TagPreferredApplicationNameISOLatin1(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Preferred application label";
    }

    /**
     * A wrong tag throws before the value is read; the value bytes are then stored as received.
     */
    public static TagPreferredApplicationNameISOLatin1 wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagPreferredApplicationNameISOLatin1(tlv.getValue());
    }
}
