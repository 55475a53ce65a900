/*
 * Rewraps a parsed primitive TLV as a binary key serial number for online PIN after checking its
 * tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaOnlinePinKsn extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFED03);

    private VipaOnlinePinKsn(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Any tag other than TAG_BYTES throws IllegalArgumentException showing the expected tag in
     * hex. The value is carried over without checks.
     */
    public static VipaOnlinePinKsn fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" +ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaOnlinePinKsn(tlv.getValue());
        }
    }

    @Override
    public String getDescription() {
        return "Vipa Online PIN KSN";
    }

}
