/*
 * Builds the 1-byte numeric TLV for the currency exponent and rejects input longer than one
 * character.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaCurrencyExponentTlv extends MappedNumericTlv {

    private static int tag = 0xdfdf1c;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tag);
    private static int length = 1;
    private static int maxLength = 1;

    private VipaCurrencyExponentTlv(byte[] value) {
        super(tagBytes, value);
    }

    @Override
    public final String getDescription() {
        return "Indicates the implied position of the decimal point from the right of the transaction amount represented according to ISO 4217";
    }

    public static VipaCurrencyExponentTlv fromString(String currencyExponent) {
        // Only the length is checked. "2" passes and "12" throws IllegalArgumentException, while
        // an empty string passes this check and goes on to the encoder.
        if (currencyExponent.length() > maxLength) {
            throw new IllegalArgumentException("Only one digit allowed in currencyExponent");
        }
        byte[] value = encodeValueFixedLength(currencyExponent, length);
        return new VipaCurrencyExponentTlv(value);
    }

}
