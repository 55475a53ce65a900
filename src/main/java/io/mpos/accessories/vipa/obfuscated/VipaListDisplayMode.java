/*
 * Builds a one-byte binary TLV that selects one of the three list styles in the nested enum.
 * Instances are created only through fromMode.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaListDisplayMode extends MappedBinaryTlv {

    private static int TAG_NUMBER = 0xDFA212;
    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_NUMBER);

    private VipaListDisplayMode(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

    /**
     * A null mode throws IllegalArgumentException. Otherwise the value is the single byte held by
     * the style; e.g. NUMERIC_LIST_STYLE gives 01.
     */
    public static VipaListDisplayMode fromMode(ListStyle mode) {
        if (mode == null) {
            throw new IllegalArgumentException("The mode cannot be null");
        }

        return new VipaListDisplayMode(new byte[]{
                mode.value
        });
    }

    /**
     * Each constant carries the byte that fromMode writes as the whole value.
     */
    public enum ListStyle {
        SCROLL_LIST_STYLE((byte) 0x00),
        NUMERIC_LIST_STYLE((byte) 0x01),
        HIGHLIGHT_SCROLL_LIST((byte) 0x02);

        private byte value;

        ListStyle(byte value) {
            this.value = value;
        }
    }

}
