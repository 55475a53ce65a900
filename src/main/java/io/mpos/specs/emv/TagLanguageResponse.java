/*
 * Builds tag DFA220 as an alphanumeric TLV from a language string. The only factory is create,
 * which converts the string with EnDecodeHelper.toAscii and stores the resulting bytes; there is
 * no wrap for parsed input.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * Defines tag 'DFA220' and its creation.
 */
public class TagLanguageResponse extends MappedAlphanumericTlv {

    public static int TAG = 0xDFA220;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagLanguageResponse(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagLanguageResponse create(String language) {
        // No length or null check comes before conversion, so the bytes from toAscii go unchanged
        // to the constructor.
        byte[] bs = EnDecodeHelper.toAscii(language);
        return new TagLanguageResponse(bs);
    }

    @Override
    public String getDescription() {
        return "Retrieves the supported languages list from the terminal";
    }
}
