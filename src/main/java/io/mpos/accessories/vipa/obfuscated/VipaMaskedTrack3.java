/*
 * Rewraps a parsed primitive TLV as an alphanumeric-special TLV under its own tag, separate from
 * the track 2 tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaMaskedTrack3 extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFDB07);

    private VipaMaskedTrack3(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Only a TLV carrying exactly TAG_BYTES is accepted; any other tag raises
     * IllegalArgumentException showing the expected hex tag. The value is copied over without
     * checks.
     */
    public static VipaMaskedTrack3 fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaMaskedTrack3(tlv.getValue());
        }
    }

    @Override
    public final String getDescription() {
        return "Vipa masked track 3";
    }

}
