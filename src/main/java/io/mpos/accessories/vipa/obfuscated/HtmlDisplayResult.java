/*
 * Holds the tag of an HTML display result TLV. Its TAG_INT also builds the templates of
 * SolicitedHtmlDisplayCommand and SolicitedHtmlResultCommand.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class HtmlDisplayResult extends MappedBinaryTlv {
    public static int TAG_INT = 0xdfaa05;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_INT);

    private HtmlDisplayResult(final byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public final String getDescription() {
        return "Html Display Result";
    }
}
