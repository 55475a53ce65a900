/*
 * Builds a one-byte binary TLV whose bits are the OR of a set of PIN flags.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

import java.util.EnumSet;

public final class VipaOnlinePinFlag extends MappedBinaryTlv {

    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFED0D);

    private VipaOnlinePinFlag(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Vipa online pin flag";
    }

    /**
     * ORs each flag's byte into one value; e.g. PIN_CONFIRMATION_REQUEST with PIN_COLLECTED gives
     * 0x10 | 0x80 = 0x90. An empty set gives 00.
     */
    public static VipaOnlinePinFlag fromFlags(EnumSet<PinFlag> flags) {
        byte flagByte = 0;
        for (PinFlag flag : flags) {
            flagByte |= flag.value;
        }

        return new VipaOnlinePinFlag(new byte[]{
              flagByte
        });
    }

    public enum PinFlag {
        /**
         * Its byte is zero, so including it leaves the OR unchanged, and the result byte is the
         * same with or without it.
         */
        BYPASS_KSN_INCREMENTATION((byte) 0x00),
        PIN_CONFIRMATION_REQUEST((byte) 0x10),
        FLEXI_PIN_ENTRY_METHOD((byte) 0x20),
        PIN_ALREADY_ENTERED((byte) 0x40),
        PIN_COLLECTED((byte) 0x80);

        byte value;

        PinFlag(byte value) {
            this.value = value;
        }
    }

}
