/*
 * Wraps a string as a binary TLV carrying its UTF-8 bytes under a fixed tag, built only through
 * fromString.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class VipaUtf8Disposition extends MappedBinaryTlv {

    private static int TAG_NUMBER = 0xDFA211;
    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_NUMBER);

    private VipaUtf8Disposition(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

    /**
     * The value is the string encoded by EnDecodeHelper.toUtf8, so multi-byte characters make it
     * longer than the character count. No length check is made here.
     */
    public static PrimitiveTlv fromString(String value) {
        return new VipaUtf8Disposition(EnDecodeHelper.toUtf8(value));
    }

}
