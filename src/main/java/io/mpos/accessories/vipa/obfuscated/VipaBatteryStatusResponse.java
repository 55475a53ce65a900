/*
 * Wraps the value of a battery status response TLV. Instances come only from fromTlv, so each one
 * carries TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaBatteryStatusResponse extends MappedBinaryTlv {
    public static int TAG_INT = 0xdfa209;

    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_INT);

    private VipaBatteryStatusResponse(final byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Rejects a TLV with any other tag by throwing IllegalArgumentException that names the
     * expected tag in hex. Otherwise it keeps tlv's value as is.
     */
    public static VipaBatteryStatusResponse fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaBatteryStatusResponse(tlv.getValue());
        }
    }

    @Override
    public final String getDescription() {
        return "VIPA Battery Status Response";
    }
}
