/*
 * Builds and wraps the one-byte numeric TLV for tag 5F36, the transaction currency exponent,
 * checking the digit count on creation and the byte length on wrapping.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagTransactionCurrencyExponent extends MappedNumericTlv
{
    public static int TAG = 0x5f36;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH_BYTES = 1;
    public static int FIXED_LENGTH_DIGITS = 1;

    private TagTransactionCurrencyExponent (byte[] value)
    {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription()
    {
        return "Indicates the implied position of the decimal point from the right of the transaction amount represented according to ISO 4217";
    }

    public static TagTransactionCurrencyExponent create(String currencyExponent)
    {
        // Only inputs longer than one character are rejected, so a single digit such as "2", and
        // also an empty string, reaches encodeValueFixedLength with a requested size of
        // FIXED_LENGTH_BYTES.
        if (currencyExponent.length() > FIXED_LENGTH_DIGITS)
        {
            throw new IllegalArgumentException("Only one digit allowed in currencyExponent");
        }
        else
        {
            byte[] bytes = encodeValueFixedLength(currencyExponent, FIXED_LENGTH_BYTES);
            return new TagTransactionCurrencyExponent(bytes);
        }
    }

    public static TagTransactionCurrencyExponent wrap (PrimitiveTlv tlv)
    {
        if (!tlv.hasThisTag(TAG_BYTES))
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));

        // Wrapping skips the digit check and accepts any single byte carrying this tag; values of
        // any other length are refused.
        if (tlv.getValue().length != FIXED_LENGTH_BYTES)
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH_BYTES);

        return new TagTransactionCurrencyExponent (tlv.getValue());
    }
}
