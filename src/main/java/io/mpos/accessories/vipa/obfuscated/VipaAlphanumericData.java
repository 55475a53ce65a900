/*
 * Wraps alphanumeric data under tag 0xdf8301, the same number SolicitedKeyCommand matches on. It
 * is built either from a received TLV or from a string.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class VipaAlphanumericData extends MappedAlphanumericTlv {
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xdf8301);

    private VipaAlphanumericData(final byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Throws IllegalArgumentException with the expected tag in hex when tlv carries any other tag.
     */
    public static VipaAlphanumericData fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaAlphanumericData(tlv.getValue());
        }
    }

    /**
     * Encodes the string with EnDecodeHelper.toAscii and stores the resulting bytes as the value.
     */
    public static VipaAlphanumericData fromString(final String value) {
        return new VipaAlphanumericData(EnDecodeHelper.toAscii(value));
    }

    @Override
    public final String getDescription() {
        return "Vipa Alphanumeric Data";
    }
}
