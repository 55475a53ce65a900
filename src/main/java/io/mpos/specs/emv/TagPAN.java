/*
 * Holds tag 5A as a compressed numeric TLV. create strips non-digits, limits the result to 19
 * digits and encodes it. wrap checks the tag and a ten-byte ceiling on an already encoded value.
 * The two limits meet because two digits pack into one byte.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * Defines: tag '5A', type 'Primitive'
 */
public class TagPAN extends MappedCompressedNumericTlv {

    public static int TAG = 0x5A;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int MAX_LENGTH_DIGITS = 19;
    /**
     * Integer division gives (19 + 1) / 2 = 10, so 19 digits packed two per byte fit in ten bytes.
     */
    public static int MAX_LENGTH_BYTES = (MAX_LENGTH_DIGITS + 1) / 2; // Rounds up

    private TagPAN(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Application Primary Account Number (PAN); Valid cardholder account number";
    }

    public static TagPAN create(String pan) {
        // Separators are dropped before counting, so "1234 5678" is checked as 8 digits, not 9
        // characters.
        pan = EnDecodeHelper.removeAllExceptNumeric(pan);
        if (pan.length() > MAX_LENGTH_DIGITS) {
            throw new IllegalArgumentException("The pan must not be longer than 19 digits.");
        }
        // The variable-length encoder gets the cleaned digit string, so its size follows the digit
        // count.
        byte[] bs = MappedCompressedNumericTlv.encodeValueVariableLength(pan);
        return new TagPAN(bs);
    }

    public static TagPAN wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // This counts bytes, not digits, so any value of ten bytes or fewer passes; the 19-digit
        // limit is applied only in create.
        if (tlv.getValue().length > MAX_LENGTH_BYTES) {
            throw new IllegalArgumentException("The value must not be larger than : " + MAX_LENGTH_BYTES);
        }
        return new TagPAN(tlv.getValue());
    }
}
