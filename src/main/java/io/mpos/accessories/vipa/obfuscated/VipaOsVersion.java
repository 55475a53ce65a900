/*
 * Rewraps a parsed primitive TLV as an alphanumeric-special OS version entry, accepting it only
 * under TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaOsVersion extends MappedAlphanumericSpecialTlv {

    public static int TAG_NUMBER = 0x00DF7F;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_NUMBER);

    private VipaOsVersion(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "VIPA Os Version";
    }

    /**
     * A tag mismatch throws IllegalArgumentException with the expected tag in hex. The value bytes
     * are reused with no format or length check.
     */
    public static VipaOsVersion fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaOsVersion(tlv.getValue());
        }
    }

}
