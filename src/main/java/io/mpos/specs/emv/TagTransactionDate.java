/*
 * Represents tag 9A, the transaction date, as a three-byte numeric TLV. A Date is formatted as
 * yyMMdd text, and EnDecodeHelper.toHex converts that six-character string. The getters read year,
 * month and day back from value bytes 0, 1 and 2, BCD-decoding each byte on its own.
 */
package io.mpos.specs.emv;

import io.mpos.shared.helper.TimeHelper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Date;

public class TagTransactionDate extends MappedNumericTlv
{
    public static int TAG = 0x9A;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 3;

    private TagTransactionDate(byte[] value)
    {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription()
    {
        return "Local date that the transaction was authorised";
    }

    public static TagTransactionDate create(Date date)
    {
        return create(TimeHelper.createDateTimeFormat("yyMMdd").format(date));
    }

    public static TagTransactionDate create(String date)
    {
        // Only the length is checked, not that the characters are digits or form a valid date.
        if (date.length() != 6)
            throw new IllegalArgumentException("The date string must have a length of 6");

        return new TagTransactionDate(EnDecodeHelper.toHex(date));
    }

    public static TagTransactionDate wrap (PrimitiveTlv tlv)
    {
        if (!tlv.hasThisTag(TAG_BYTES))
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));

        // Wrapped values must be exactly three bytes because getYY, getMM and getDD index bytes 0
        // to 2 directly.
        if (tlv.getValue().length != FIXED_LENGTH)
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);

        return new TagTransactionDate (tlv.getValue());
    }

    public int getYY()
    {
        return (int) EnDecodeHelper.decodeBCD(new byte[] { value[0] });
    }

    public int getMM()
    {
        return (int) EnDecodeHelper.decodeBCD(new byte[] { value[1] });
    }

    public int getDD()
    {
        return (int) EnDecodeHelper.decodeBCD(new byte[] { value[2] });
    }
}
