/*
 * Rewraps a parsed primitive TLV as a numeric TLV holding the remaining PIN tries, under a fixed
 * one-byte tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaPinTriesLeft extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xc5);

    private VipaPinTriesLeft(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Throws IllegalArgumentException naming the expected hex tag when the tags differ. Otherwise
     * the value passes through as it is, with no range check.
     */
    public static VipaPinTriesLeft fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" +ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaPinTriesLeft(tlv.getValue());
        }
    }

    @Override
    public String getDescription() {
        return "Number of pin tries left";
    }

}
