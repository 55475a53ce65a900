/*
 * Wraps a string as a binary TLV carrying its ASCII bytes under a fixed tag. The private
 * constructor makes fromString the only way to build one.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class VipaAsciiDisposition extends MappedBinaryTlv {

    private static int TAG_NUMBER = 0xDFA203;
    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_NUMBER);

    private VipaAsciiDisposition(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

    /**
     * The value is whatever EnDecodeHelper.toAscii returns for the string; no length or character
     * check is made here.
     */
    public static PrimitiveTlv fromString(String value) {
        return new VipaAsciiDisposition(EnDecodeHelper.toAscii(value));
    }

}
