/*
 * Builds the numeric TLV that carries the authorised transaction amount, parsed from an amount
 * string.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class VipaAmountAuthorisedTlv extends MappedNumericTlv {

    private static int tag = 0xDFDF17;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tag);
    /**
     * Fixed value length in bytes passed to encodeValueFixedLength.
     */
    private static int length = 6;

    private VipaAmountAuthorisedTlv(byte[] value) {
        super(tagBytes, value);
    }

    @Override
    public final String getDescription() {
        return "Authorised amount of the transaction (excluding adjustments)";
    }

    public static VipaAmountAuthorisedTlv fromString(String amount) {
        // Every non-digit is removed first, so "12.50" becomes "1250" before it is encoded into
        // the fixed 6-byte value.
        String amountWithoutSeparator = EnDecodeHelper.removeAllExceptNumeric(amount);
        byte[] value = encodeValueFixedLength(amountWithoutSeparator, length);
        return new VipaAmountAuthorisedTlv(value);
    }

}
