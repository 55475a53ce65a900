/*
 * Rewraps a parsed primitive TLV as binary online PIN data after confirming that its tag equals
 * TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaOnlinePinData extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFED6C);

    private VipaOnlinePinData(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * A tag mismatch throws IllegalArgumentException naming the expected hex tag. Otherwise the
     * value bytes pass to the new object without any length check.
     */
    public static VipaOnlinePinData fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of="+ ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaOnlinePinData(tlv.getValue());
        }
    }

    @Override
    public String getDescription() {
        return "Vipa Online PIN Data";
    }

}
