/*
 * Gives the tag 9F26 a typed form over a parsed primitive TLV whose value must be exactly 8 bytes.
 * The constructor is private, so wrap is the only way to build one. Because the class extends the
 * numeric mapping, its string form and decodeValue go through the numeric path.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * <pre>
 * Identifier: 9F26
 * Title: Application Cryptogram
 * Description: The result of a cryptogram generation
 * Format: b 8
 * Template: 77
 * Tag: 9F26
 * Length: 8
 * </pre>
 */
public class TagApplicationCryptogram extends MappedNumericTlv {

    public static final int TAG = 0x9F26;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static final int FIXED_LENGTH = 8;

    private TagApplicationCryptogram(byte[] bytes) {
        super(TAG_BYTES, bytes);
    }

    @Override
    public String getDescription() {
        return "The result of a cryptogram generation";
    }

    /**
     * The tag is checked before the length. Either mismatch throws IllegalArgumentException. The
     * source TLV's value array is handed straight to the new object.
     */
    public static TagApplicationCryptogram wrap(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        if (primitiveTlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        return new TagApplicationCryptogram(primitiveTlv.getValue());
    }
}
