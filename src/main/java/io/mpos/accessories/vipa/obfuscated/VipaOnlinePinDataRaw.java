/*
 * Binary TLV type under its own tag, sharing its description text with VipaOnlinePinData. Its only
 * constructor is private, so instances come only from within the class.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaOnlinePinDataRaw extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFDF30);

    private VipaOnlinePinDataRaw(final byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Vipa Online PIN Data";
    }

}
