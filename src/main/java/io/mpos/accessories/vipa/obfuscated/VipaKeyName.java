/*
 * Wraps a key name TLV as alphanumeric-special data. Instances come only from fromTlv, so each one
 * carries TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaKeyName extends MappedAlphanumericSpecialTlv {
    private static int TAG_INT = 0xdf8106;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_INT);

    private VipaKeyName(final byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public final String getDescription() {
        return "VIPA Key Name";
    }


    /**
     * Throws IllegalArgumentException naming the expected tag in hex when tlv carries any other
     * tag. Otherwise it keeps tlv's value unchanged.
     */
    public static VipaKeyName fromTlv(final PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaKeyName(tlv.getValue());
        }
    }
}
