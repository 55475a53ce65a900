/*
 * Holds tag 5F2A as a two-byte numeric TLV. create encodes a currency-code string through the
 * parent's fixed-length encoder. wrap accepts already encoded bytes only when the tag matches and
 * the value is exactly two bytes long.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Defines: tag '5F2A', type 'Primitive'
 */
public class TagTransactionCurrencyCode extends MappedNumericTlv {

    public static int TAG = 0x5F2A;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 2;

    private TagTransactionCurrencyCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Indicates the currency code of the transaction according to ISO 4217";
    }

    public static TagTransactionCurrencyCode create(String currencyCode) {
        // The parent helper is given FIXED_LENGTH as its target size, the same two bytes that wrap
        // requires of parsed values.
        byte[] bs = MappedNumericTlv.encodeValueFixedLength(currencyCode, FIXED_LENGTH);
        return new TagTransactionCurrencyCode(bs);
    }

    public static TagTransactionCurrencyCode wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // The tag check passes first; then a one- or three-byte value throws, so parsed instances
        // match the size used by create.
        if (tlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        return new TagTransactionCurrencyCode(tlv.getValue());
    }
}
