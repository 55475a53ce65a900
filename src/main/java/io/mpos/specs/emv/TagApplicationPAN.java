/*
 * Maps a numeric TLV under tag TAG to a fixed two-byte value. create normalizes a string with
 * EnDecodeHelper.removeAllExceptNumeric, then encodes it to FIXED_LENGTH bytes. wrap accepts an
 * already parsed PrimitiveTlv only if both its tag and its byte length match.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class TagApplicationPAN extends MappedNumericTlv {

    public static int TAG = 0x5F34;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    /**
     * Counted in bytes, since wrap compares it with getValue().length.
     * TagApplicationPrimaryAccountNumberSequenceNumber uses the same TAG value with a length of 1,
     * so a one-byte value is rejected here.
     */
    public static int FIXED_LENGTH = 2;

    private TagApplicationPAN(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Identifies and differentiates cards with the same PAN ";
    }

    public static TagApplicationPAN create(String cardSequenceNumber){
        // Normalization runs before encoding, so separators in the input do not reach
        // encodeValueFixedLength.
        cardSequenceNumber = EnDecodeHelper.removeAllExceptNumeric(cardSequenceNumber);
        byte[] value = MappedNumericTlv.encodeValueFixedLength(cardSequenceNumber, FIXED_LENGTH);
        return new TagApplicationPAN(value);
    }

    public static TagApplicationPAN wrap(PrimitiveTlv tlv) {
        // The tag check comes first, so a TLV with both a wrong tag and a wrong length reports the
        // tag.
        if (!tlv.hasThisTag(TAG_BYTES)){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        if (tlv.getValue().length != FIXED_LENGTH){
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }

        return new TagApplicationPAN(tlv.getValue());
    }

}
