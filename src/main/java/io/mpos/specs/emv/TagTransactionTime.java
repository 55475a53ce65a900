/*
 * Represents tag 9F21, the local transaction time, as a three-byte numeric TLV. A Date is
 * formatted as HHmmss, and the six-character string goes through EnDecodeHelper.toHex. getHH,
 * getMM and getSS BCD-decode value bytes 0, 1 and 2 one at a time.
 */
package io.mpos.specs.emv;

import io.mpos.shared.helper.TimeHelper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Date;

public class TagTransactionTime extends MappedNumericTlv
{
    public static int TAG = 0x9F21;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 3;

    private TagTransactionTime(byte[] value)
    {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription()
    {
        return "Local time that the transaction was authorised";
    }

    public static TagTransactionTime create(Date date)
    {
        // A time of 14:05:09 is formatted as "140509", which the String overload then checks and
        // encodes.
        return create(TimeHelper.createDateTimeFormat("HHmmss").format(date));
    }

    public static TagTransactionTime create(String date)
    {
        // Only the length is validated, so non-digit characters or an hour above 23 pass this
        // check.
        if (date.length() != 6)
            throw new IllegalArgumentException("The time string must have a length of 6");

        return new TagTransactionTime(EnDecodeHelper.toHex(date));
    }

    public static TagTransactionTime wrap (PrimitiveTlv tlv)
    {
        if (!tlv.hasThisTag(TAG_BYTES))
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));

        // The three-byte rule lets the getters read indexes 0 to 2 safely.
        if (tlv.getValue().length != FIXED_LENGTH)
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);

        return new TagTransactionTime(tlv.getValue());
    }

    public int getHH()
    {
        return (int) EnDecodeHelper.decodeBCD(new byte[] { value[0] });
    }

    public int getMM()
    {
        return (int) EnDecodeHelper.decodeBCD(new byte[] { value[1] });
    }

    public int getSS()
    {
        return (int) EnDecodeHelper.decodeBCD(new byte[] { value[2] });
    }
}
