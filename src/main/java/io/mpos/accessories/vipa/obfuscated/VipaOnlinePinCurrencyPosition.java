/*
 * Builds a one-byte binary TLV stating on which side of the amount the currency is shown, chosen
 * from the nested enum.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaOnlinePinCurrencyPosition extends MappedBinaryTlv {

    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFA21A);

    private VipaOnlinePinCurrencyPosition(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Writes the chosen constant's byte: 00 for left, 01 for right. A null argument throws
     * NullPointerException when its code is read.
     */
    public static VipaOnlinePinCurrencyPosition fromPosition(CurrencyPosition currencyPosition) {
        return new VipaOnlinePinCurrencyPosition(new byte[] {
                currencyPosition.code
        });
    }

    @Override
    public String getDescription() {
        return "Vipa Online PIN Currency Position";
    }

    public enum CurrencyPosition {
        TO_LEFT_OF_AMOUNT((byte) 0x0),
        TO_RIGHT_OF_AMOUNT((byte) 0x1);

        private byte code;

        CurrencyPosition(byte code) {
            this.code = code;
        }
    }

}
