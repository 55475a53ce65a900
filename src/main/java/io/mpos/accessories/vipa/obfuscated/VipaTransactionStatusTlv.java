/*
 * Typed view of the binary transaction status TLV, built only from a primitive TLV that carries
 * its tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaTransactionStatusTlv extends MappedBinaryTlv {
    /**
     * The tag is given as the decimal int 195 and stripped to its minimal bytes.
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(195);

    private VipaTransactionStatusTlv(byte[] value) {
        super(tagBytes, value);
    }

    public static VipaTransactionStatusTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
        // When the tag matches, the primitive's value is taken over; otherwise
        // IllegalArgumentException names the expected tag in hex.
        if (primitiveTlv.hasThisTag(tagBytes)) {
            return new VipaTransactionStatusTlv(primitiveTlv.getValue());
        }
        throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
    }

    @Override
    public final String getDescription() {
        return "Vipa Transaction Status";
    }
}
