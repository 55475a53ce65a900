/*
 * Rewraps a parsed primitive TLV as an alphanumeric-special TLV, accepting it only when its tag
 * equals TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaMaskedTrack2 extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFDB06);

    private VipaMaskedTrack2(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * A tag mismatch throws IllegalArgumentException with the expected tag in hex. The value is
     * taken as is, without checking its length or content.
     */
    public static VipaMaskedTrack2 fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of="+ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaMaskedTrack2(tlv.getValue());
        }
    }

    @Override
    public final String getDescription() {
        return "Vipa masked track 2";
    }

}
