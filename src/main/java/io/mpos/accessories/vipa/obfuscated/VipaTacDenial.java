/*
 * Binary TLV type for the denial terminal action code under a fixed tag. Its only constructor is
 * private, so instances come from within the class.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaTacDenial extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFDF07);

    private VipaTacDenial(final byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Terminal Action Code Denial used for the transaction";
    }

}
