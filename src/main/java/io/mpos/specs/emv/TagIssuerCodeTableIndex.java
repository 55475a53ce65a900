/*
 * Maps tag 9F11 onto a numeric TLV. The only factory is wrap, which verifies the tag and builds
 * the object directly from the TLV value, with no length check.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Defines: tag '9F11', type 'Primitive'
 */
public class TagIssuerCodeTableIndex extends MappedNumericTlv {

    public static int TAG = 0x9F11;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static final String LATIN1_CODE_TABLE_INDEX = "1";

    /**
     * Protected rather than private, so subclasses can build instances from raw bytes without
     * going through wrap.
     */
    protected TagIssuerCodeTableIndex(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Index of table used to decode a string into ISO-8859";
    }

    /**
     * Values reach the constructor without passing through any create method.
     */
    public static TagIssuerCodeTableIndex wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagIssuerCodeTableIndex(tlv.getValue());
    }
}
