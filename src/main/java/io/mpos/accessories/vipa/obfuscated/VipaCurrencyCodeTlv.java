/*
 * Builds the numeric TLV that carries the ISO 4217 currency code of a transaction, with a fixed
 * value length of 2 bytes.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaCurrencyCodeTlv extends MappedNumericTlv {

    private static int tag = 0xdfdf24;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tag);
    private static int length = 2;

    private VipaCurrencyCodeTlv(byte[] value) {
        super(tagBytes, value);
    }

    @Override
    public final String getDescription() {
        return "Indicates the currency code of the transaction according to ISO 4217";
    }

    public static VipaCurrencyCodeTlv fromString(String currencyCode) {
        // The code string is encoded as given, without stripping non-digits, into the fixed 2-byte
        // length.
        byte[] value = encodeValueFixedLength(currencyCode, length);
        return new VipaCurrencyCodeTlv(value);
    }

}
