/*
 * Represents tag 9F41, the transaction sequence counter, as a numeric TLV of two to four bytes. It
 * can be built from an Integer, which ByteHelper.intToBCD converts with a requested size of 4, or
 * wrapped from a parsed TLV. getSequenceCounterValue reads the stored bytes back through the
 * inherited decodeValue.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagTransactionSequenceCounter extends MappedNumericTlv
{
    public static int TAG = 0x9f41;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int MIN_LENGTH = 2;
    public static int MAX_LENGTH = 4;

    private TagTransactionSequenceCounter(byte[] value)
    {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription()
    {
        return "Counter maintained by the terminal that is incremented by one for each transaction";
    }

    /**
     * Creation from a byte array is private and is reached only from wrap, where it enforces the 2
     * to 4 byte range, so a 1-byte or 5-byte value throws.
     */
    private static TagTransactionSequenceCounter create(byte[] counterValue)
    {
        if (counterValue.length < MIN_LENGTH)
            throw new IllegalArgumentException("The counterValue must be at least 2 bytes long.");

        if (counterValue.length > MAX_LENGTH)
            throw new IllegalArgumentException("The counterValue must not be longer than 4 bytes.");

        return new TagTransactionSequenceCounter(counterValue);
    }

    public static TagTransactionSequenceCounter create(final Integer counterValue) {
        final byte[] bytes = ByteHelper.intToBCD(counterValue, 4);
        return new TagTransactionSequenceCounter(bytes);
    }

    public static TagTransactionSequenceCounter wrap (PrimitiveTlv tlv)
    {
        if (!tlv.hasThisTag(TAG_BYTES))
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));

        return create(tlv.getValue());
    }

    public long getSequenceCounterValue() {
        return decodeValue();
    }
}
