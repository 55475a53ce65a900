/*
 * Declares a constructed TLV type under a fixed tag with a description. The private constructor
 * keeps instances inside the class, and other code uses TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaNfcMagstripeTemplate extends AbstractMappedConstructedTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xe7);

    private VipaNfcMagstripeTemplate() {
        super(TAG_BYTES);
    }

    @Override
    public String getDescription() {
        return "VIPA NFC Magstripe Transaction Template";
    }

}
