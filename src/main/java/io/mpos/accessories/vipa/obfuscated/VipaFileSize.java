/*
 * Wraps a file size TLV as numeric data. Instances come only from fromTlv, so each one carries
 * TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaFileSize extends MappedNumericTlv {
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x80);

    private VipaFileSize(final byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public final String getDescription() {
        return "VIPA File Size";
    }

    /**
     * Throws IllegalArgumentException naming the expected tag in hex when tlv has another tag.
     * Otherwise it keeps tlv's value.
     */
    public static VipaFileSize fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaFileSize(tlv.getValue());
        }
    }
}
