/*
 * Wraps an HTML resource path as a binary TLV. It is built only from a string, so the value is
 * always encoded text.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class VipaHtmlResourcePath extends MappedBinaryTlv {
    private static int TAG_INT = 0xdfaa01;
    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_INT);

    private VipaHtmlResourcePath(final byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public final String getDescription() {
        return "VIPA HTML resource path";
    }

    /**
     * Encodes the path with EnDecodeHelper.toUtf8, so characters outside ASCII take more than one
     * byte each.
     */
    public static VipaHtmlResourcePath fromString(final String value) {
        return new VipaHtmlResourcePath(EnDecodeHelper.toUtf8(value));
    }
}
