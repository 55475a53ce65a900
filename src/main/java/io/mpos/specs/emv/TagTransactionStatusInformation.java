/*
 * Holds tag 9B, the two-byte transaction status information, as a binary TLV with no accessors
 * beyond the inherited ones.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagTransactionStatusInformation extends MappedBinaryTlv
{
    public static int TAG = 0x9B;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 2;

    private TagTransactionStatusInformation(byte[] value)
    {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription()
    {
        return "Indicates the functions performed in a transaction";
    }

    /**
     * Any two bytes are accepted; the bits are not interpreted here.
     */
    public static TagTransactionStatusInformation create(byte[] value)
    {
        if (value.length != FIXED_LENGTH)
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);

        return new TagTransactionStatusInformation(value);
    }

    /**
     * Both the tag and the exact two-byte length must match before the value is handed to create.
     * A TLV from another tag, or a 1-byte or 3-byte value, throws IllegalArgumentException.
     */
    public static TagTransactionStatusInformation wrap (PrimitiveTlv tlv)
    {
        if (!tlv.hasThisTag(TAG_BYTES))
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));

        if (tlv.getValue().length != FIXED_LENGTH)
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);

        return TagTransactionStatusInformation.create(tlv.getValue());
    }
}
