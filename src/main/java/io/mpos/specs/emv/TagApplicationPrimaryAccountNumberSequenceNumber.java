/*
 * Maps a numeric TLV under tag TAG with a value of exactly FIXED_LENGTH bytes. create turns a
 * string into that many bytes after EnDecodeHelper.removeAllExceptNumeric. wrap validates an
 * already parsed PrimitiveTlv itself, checking tag then length, because create accepts only a
 * String and cannot revalidate raw bytes.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class TagApplicationPrimaryAccountNumberSequenceNumber extends MappedNumericTlv {

    public static int TAG = 0x5F34;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    /**
     * A byte count: wrap rejects any value whose getValue().length differs, so a two-byte value
     * under this tag throws here. TagApplicationPAN, which shares the same TAG, requires two
     * bytes.
     */
    public static int FIXED_LENGTH = 1;

    private TagApplicationPrimaryAccountNumberSequenceNumber(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Identifies and differentiates cards with the same PAN";
    }

    public static TagApplicationPrimaryAccountNumberSequenceNumber create(String cardSequenceNumber){
        cardSequenceNumber = EnDecodeHelper.removeAllExceptNumeric(cardSequenceNumber);
        byte[] value = MappedNumericTlv.encodeValueFixedLength(cardSequenceNumber, FIXED_LENGTH);
        return new TagApplicationPrimaryAccountNumberSequenceNumber(value);
    }

    public static TagApplicationPrimaryAccountNumberSequenceNumber wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        // Reached only after the tag matched. For example, an empty value fails here with
        // IllegalArgumentException.
        if (tlv.getValue().length != FIXED_LENGTH){
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }

        return new TagApplicationPrimaryAccountNumberSequenceNumber(tlv.getValue());
    }

}
