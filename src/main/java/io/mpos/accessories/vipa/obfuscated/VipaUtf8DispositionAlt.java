/*
 * Same construction as VipaUtf8Disposition, but under a different tag: a string is wrapped as a
 * binary TLV of its UTF-8 bytes, built only through fromString.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class VipaUtf8DispositionAlt extends MappedBinaryTlv {

    private static int TAG_NUMBER = 0xDFED02;
    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_NUMBER);

    private VipaUtf8DispositionAlt(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

    /**
     * Encodes the string with EnDecodeHelper.toUtf8 and uses the bytes as the whole value, without
     * a length check; the byte count can exceed the character count.
     */
    public static PrimitiveTlv fromString(String value) {
        return new VipaUtf8DispositionAlt(EnDecodeHelper.toUtf8(value));
    }

}
