/*
 * Builds the binary TLV that suppresses EMV transaction messages.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaSuppressMessagesTlv extends MappedBinaryTlv {

    private static int tag = 0xdfa214;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tag);

    private VipaSuppressMessagesTlv(byte[] bytes) {
        super(tagBytes, bytes);
    }

    @Override
    public final String getDescription() {
        return "Suppresses EMV Transaction Messages (if set to 00)";
    }

    /**
     * This factory writes the single byte 0x00, which according to getDescription means messages
     * are suppressed.
     */
    public static VipaSuppressMessagesTlv createSuppressed() {
        return new VipaSuppressMessagesTlv(new byte[]{(byte) 0x00});
    }

}
