/*
 * Represents tag 9C, the transaction type, as a one-byte numeric TLV holding a two-digit code.
 * create encodes a string of up to two digits, and wrap accepts any single byte with this tag.
 * isPurchase and isRefund classify the stored byte against the purchase and refund codes.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class TagTransactionType extends MappedNumericTlv
{
    public static int TAG = 0x9C;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH_BYTES = 1;
    public static int FIXED_LENGTH_DIGITS = 2;

    /**
     * These codes are compared as text against EnDecodeHelper.fromHex of the stored value, so they
     * must match that helper's two-character rendering exactly.
     */
    public static final String TYPE_PURCHASE = "00";
    public static final String TYPE_REFUND = "20";

    private TagTransactionType(byte[] value)
    {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription()
    {
        return "Indicates the type of financial transaction, represented by the first two digits of the ISO 8583:1987 Processing Code. The actual values to be used for the Transaction Type data element are defined by the relevant payment system";
    }

    public static TagTransactionType create(String transactionType)
    {
        // Inputs of one or two characters pass, and so does an empty string; only three or more
        // characters throw.
        if (transactionType.length() > FIXED_LENGTH_DIGITS)
        {
            throw new IllegalArgumentException("Only two digits allowed in transactionType");
        }
        else
        {
            byte[] bytes = encodeValueFixedLength(transactionType, FIXED_LENGTH_BYTES);
            return new TagTransactionType(bytes);
        }
    }

    public static TagTransactionType wrap (PrimitiveTlv tlv)
    {
        if (!tlv.hasThisTag(TAG_BYTES))
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));

        if (tlv.getValue().length != FIXED_LENGTH_BYTES)
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH_BYTES);

        return new TagTransactionType (tlv.getValue());
    }

    /**
     * Any code other than the two constants makes both isPurchase and isRefund return false.
     */
    public boolean isPurchase()
    {
        return EnDecodeHelper.fromHex(this.getValue()).equals(TYPE_PURCHASE);
    }

    public boolean isRefund()
    {
        return EnDecodeHelper.fromHex(this.getValue()).equals(TYPE_REFUND);
    }

}
