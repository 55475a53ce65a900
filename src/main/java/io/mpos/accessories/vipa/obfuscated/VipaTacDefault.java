/*
 * Binary TLV type for the default terminal action code under a fixed tag. The private constructor
 * keeps instance creation inside the class.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaTacDefault extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFDF06);

    private VipaTacDefault(final byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Terminal Action Code Default used for the transaction";
    }

}
