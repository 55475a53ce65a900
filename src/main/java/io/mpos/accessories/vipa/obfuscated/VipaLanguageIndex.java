/*
 * Builds a binary TLV whose four-byte value packs a language index and a codepage index.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaLanguageIndex extends MappedBinaryTlv {

    private static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFA206);

    private VipaLanguageIndex(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Each index fills the byte after a zero byte; e.g. (2, 5) gives 00 02 00 05. Values above 255
     * keep only their low 8 bits after the cast.
     */
    public static VipaLanguageIndex create(int languageIndex, int codepageIndex) {
        return new VipaLanguageIndex(new byte[] {
                (byte) 0x0,
                (byte) languageIndex,
                (byte) 0x0,
                (byte) codepageIndex
        });
    }

    @Override
    public String getDescription() {
        return "Vipa Language Index";
    }

}
