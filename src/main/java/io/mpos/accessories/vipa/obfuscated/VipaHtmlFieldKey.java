/*
 * Wraps an HTML field key as a binary TLV. It is built only from a string, so the value is always
 * encoded text.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class VipaHtmlFieldKey extends MappedBinaryTlv {
    public static int TAG_INT = 0xdfaa02;
    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_INT);

    private VipaHtmlFieldKey(final byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public final String getDescription() {
        return "VIPA HTML field key";
    }

    /**
     * Encodes value with EnDecodeHelper.toUtf8, so characters outside ASCII take more than one
     * byte each.
     */
    public static VipaHtmlFieldKey fromString(final String value) {
        return new VipaHtmlFieldKey(EnDecodeHelper.toUtf8(value));
    }
}
