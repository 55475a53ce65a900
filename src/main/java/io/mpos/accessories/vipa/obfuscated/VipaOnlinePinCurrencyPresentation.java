/*
 * Builds a one-byte binary TLV that chooses whether the currency is shown as a code or as a
 * symbol, taken from the nested enum.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaOnlinePinCurrencyPresentation extends MappedBinaryTlv {

    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFA219);

    private VipaOnlinePinCurrencyPresentation(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The value is the constant's byte: CURRENCY_CODE_DISPLAY gives 00 and CURRENCY_SYMBOL_DISPLAY
     * gives 01. Passing null throws NullPointerException on reading its code.
     */
    public static VipaOnlinePinCurrencyPresentation fromPresentation(CurrencyPresentation presentation) {
        return new VipaOnlinePinCurrencyPresentation(new byte[]{
                presentation.code
        });
    }

    @Override
    public String getDescription() {
        return "Vipa Online PIN Currency Presentation";
    }

    public enum CurrencyPresentation {
        CURRENCY_CODE_DISPLAY((byte) 0x0),
        CURRENCY_SYMBOL_DISPLAY((byte) 0x01);

        private byte code;

        CurrencyPresentation(byte code) {
            this.code = code;
        }
    }

}
