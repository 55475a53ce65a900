/*
 * Wraps a masked track 1 TLV as alphanumeric-special data. Instances come only from fromTlv, so
 * each one carries TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaMaskedTrack1 extends MappedAlphanumericSpecialTlv {
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xdfdb05);

    private VipaMaskedTrack1(final byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Throws IllegalArgumentException naming the expected tag in hex when tlv carries any other
     * tag. Otherwise it keeps tlv's value unchanged.
     */
    public static VipaMaskedTrack1 fromTlv(final PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaMaskedTrack1(tlv.getValue());
        }
    }

    @Override
    public final String getDescription() {
        return "Vipa masked track 1";
    }
}
