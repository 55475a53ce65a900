/*
 * Declares a constructed TLV type under a fixed tag with a description. Its only constructor is
 * private, so instances can be made only inside the class, and other code reads TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaNfcMagstripeRefundTemplate extends AbstractMappedConstructedTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xe9);

    private VipaNfcMagstripeRefundTemplate() {
        super(TAG_BYTES);
    }

    @Override
    public String getDescription() {
        return "VIPA NFC Magstripe Refund Transaction Template";
    }

}
