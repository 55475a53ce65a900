/*
 * Wraps a card expiry date TLV as compressed numeric data. Instances come only from fromTlv, so
 * each one carries TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaCardExpiryDate extends MappedCompressedNumericTlv {
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xdfdb03);

    private VipaCardExpiryDate(final byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Throws IllegalArgumentException with the expected hex tag when tlv's tag differs. Otherwise
     * it keeps the raw value.
     */
    public static VipaCardExpiryDate fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaCardExpiryDate(tlv.getValue());
        }
    }

    @Override
    public final String getDescription() {
        return "Vipa Card Expiry Date";
    }
}
