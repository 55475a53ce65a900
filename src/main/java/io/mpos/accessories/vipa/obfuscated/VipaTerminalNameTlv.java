/*
 * Typed view of the alphanumeric terminal name TLV, built from a generic primitive TLV.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaTerminalNameTlv extends MappedAlphanumericSpecialTlv {

    /**
     * Public so that VipaSerialNumberCommand can request this tag.
     */
    public static int tag = 0xdf0d;
    public static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tag);

    private VipaTerminalNameTlv(byte[] value) {
        super(tagBytes, value);
    }

    @Override
    public final String getDescription() {
        return "VIPA Terminal Name";
    }

    public static VipaTerminalNameTlv fromPrimitive(PrimitiveTlv tlv) {
        // A TLV whose tag fails hasThisTag is rejected with IllegalArgumentException naming the
        // expected tag in hex.
        if (tlv.hasThisTag(tagBytes)) {
            return new VipaTerminalNameTlv(tlv.getValue());
        } else {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
        }
    }

}
