/*
 * Wraps tag 5F28 as a numeric TLV whose value must be exactly two bytes. Only wrap creates
 * instances: it rejects a wrong tag first and a wrong value length second, then passes the value
 * to the private constructor.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Defines: tag '5F28', type 'Primitive'
 */
public class TagIssuerCountryCode extends MappedNumericTlv {

    public static final int TAG = 0x5F28;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    /**
     * These constants are final, so unlike several sibling tag classes they cannot be reassigned
     * at run time.
     */
    public static final int FIXED_LENGTH = 2;

    private TagIssuerCountryCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Indicates the country code of the transaction according to ISO 4217";
    }

    public static TagIssuerCountryCode wrap(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // After the tag check passes, a one- or three-byte value throws here, so every instance
        // holds exactly two bytes.
        if (primitiveTlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        return new TagIssuerCountryCode(primitiveTlv.getValue());
    }
}
