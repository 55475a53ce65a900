/*
 * Rewraps a parsed primitive TLV as binary SRED data, accepting it only when its tag matches
 * TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaSredData extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFDF10);

    private VipaSredData(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * A mismatched tag throws IllegalArgumentException with the expected hex tag. The value is
     * wrapped without any length check.
     */
    public static VipaSredData fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" +ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaSredData(tlv.getValue());
        }
    }

    @Override
    public String getDescription() {
        return "Vipa SRED Data";
    }

}
