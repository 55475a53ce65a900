/*
 * Wraps the value of a key-pressed TLV as binary data. Instances come only from fromTlv, so each
 * one carries TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaKeyPressed extends MappedBinaryTlv {
    public static int TAG_INT = 0xdfa205;

    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_INT);

    private VipaKeyPressed(final byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Throws IllegalArgumentException naming the expected tag in hex when tlv carries any other
     * tag. Otherwise it keeps tlv's value unchanged.
     */
    public static VipaKeyPressed fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaKeyPressed(tlv.getValue());
        }
    }

    @Override
    public final String getDescription() {
        return "VIPA key pressed";
    }
}
