/*
 * Builds tag DFA222 as an alphanumeric TLV from a language string. The single factory, create,
 * converts the text with EnDecodeHelper.toAscii and stores the resulting bytes; there is no wrap
 * for parsed input.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * Defines tag 'DFA222' and its creation.
 */
public class TagSelectLanguage extends MappedAlphanumericTlv {

    public static int TAG = 0xDFA222;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagSelectLanguage(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagSelectLanguage create(String language) {
        // No length or null check comes before conversion; the converted bytes become the stored
        // value directly.
        byte[] bs = EnDecodeHelper.toAscii(language);
        return new TagSelectLanguage(bs);
    }

    @Override
    public String getDescription() {
        return "Contains the selected language to be sent to the terminal";
    }
}
