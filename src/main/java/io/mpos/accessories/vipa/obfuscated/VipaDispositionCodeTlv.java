/*
 * Wraps one disposition byte as a binary TLV. fromByte is the only way to create one, since the
 * constructor is private, and every instance reuses the tag bytes held at class level.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Binary TLV under tag 0xDFED08 that always holds exactly one disposition byte.
 */
public final class VipaDispositionCodeTlv extends MappedBinaryTlv {

    private static int tag = 0xdfed08;
    /**
     * Derived from tag once, when the class loads, so all instances share this one array.
     */
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tag);

    private VipaDispositionCodeTlv(byte disposition) {
        super(tagBytes, new byte[]{disposition});
    }

    @Override
    public final String getDescription() {
        return "Code that defines the disposition of a message";
    }

    public static VipaDispositionCodeTlv fromByte(byte disposition) {
        return new VipaDispositionCodeTlv(disposition);
    }

}
