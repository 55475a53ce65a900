/*
 * Binds a raw byte value to tag 0xdfd003 as a mapped binary TLV with a fixed description.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * No factory method; only the description and TAG_BYTES are defined.
 */
public final class VipaKernelId extends MappedBinaryTlv {
    /**
     * Computed once at class load and passed by the constructor as every instance's tag.
     */
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xdfd003);

    private VipaKernelId(final byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public final String getDescription() {
        return "Vipa Kernel Id used for the transaction";
    }
}
