package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * <pre>
 * Identifier: 9F42
 * Title: Application Currency Code
 * Description: Indicates the currency in which the account is managed according to ISO 4217
 * Format: n 3
 * Template: 70
 * Tag: 9F42
 * Length: 2
 * </pre>
 */
public class TagApplicationCurrencyCode extends MappedNumericTlv {

    public static final int TAG = 0x9F42;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    /**
     * Two bytes hold the three digits right-aligned as BCD with a leading zero nibble. For
     * example, digits 123 are stored as 01 23.
     */
    public static final int FIXED_LENGTH = 2;

    private TagApplicationCurrencyCode(byte[] currencyIsoCode) {
        super(TAG_BYTES, currencyIsoCode);
    }

    @Override
    public String getDescription() {
        return "Indicates the currency in which the account is managed according to ISO 4217";
    }

    /**
     * Safely wraps the given TLV object if it hast the correct tag (or throws
     * an exception)
     */
    public static TagApplicationCurrencyCode wrap(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        if (primitiveTlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        return new TagApplicationCurrencyCode(primitiveTlv.getValue());
    }
}
