/*
 * Maps a compressed-numeric TLV under tag TAG that carries an account number. create normalizes
 * the string with EnDecodeHelper.removeAllExceptNumeric and encodes it with
 * encodeValueVariableLength, so the value's size follows the digit count rather than a fixed
 * length. wrap verifies the tag and keeps the parsed bytes.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class TagApplicationPrimaryAccountNumber extends MappedCompressedNumericTlv {

    public static int TAG = 0x5A;

    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagApplicationPrimaryAccountNumber(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Valid cardholder account number";
    }

    public static TagApplicationPrimaryAccountNumber create(String cardSequenceNumber){
        cardSequenceNumber = EnDecodeHelper.removeAllExceptNumeric(cardSequenceNumber);
        byte[] value =  encodeValueVariableLength(cardSequenceNumber);
        return new TagApplicationPrimaryAccountNumber(value);
    }

    public static TagApplicationPrimaryAccountNumber wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        // The parsed bytes bypass create, so neither normalization nor encoding is applied to
        // values that come from wrap.
        return new TagApplicationPrimaryAccountNumber(tlv.getValue());
    }

}
