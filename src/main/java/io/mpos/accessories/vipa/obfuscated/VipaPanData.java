/*
 * Wraps PAN data as compressed numeric data. Instances come only from fromTlv, so each one carries
 * TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaPanData extends MappedCompressedNumericTlv {
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xdfdb01);

    private VipaPanData(final byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Throws IllegalArgumentException naming the expected tag in hex when tlv carries any other
     * tag. Otherwise it keeps tlv's value unchanged.
     */
    public static VipaPanData fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaPanData(tlv.getValue());
        }
    }

    @Override
    public final String getDescription() {
        return "Vipa PAN Data";
    }
}
