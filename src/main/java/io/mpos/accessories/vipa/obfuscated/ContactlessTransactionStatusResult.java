/*
 * Wraps the value of a contactless transaction status TLV. Instances come only from fromTlv, which
 * checks the tag before keeping the value, so every instance carries TAG_BYTES.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ContactlessTransactionStatusResult extends MappedBinaryTlv {
    private static int TAG_INT = 0xdfc061;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_INT);
    private ContactlessTransactionStatusResult(final byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * If tlv carries any other tag, this throws IllegalArgumentException naming the expected tag
     * in hex. Otherwise it keeps tlv's value unchanged under TAG_BYTES.
     */
    public static ContactlessTransactionStatusResult fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new ContactlessTransactionStatusResult(tlv.getValue());
        }
    }

    @Override
    public final String getDescription() {
        return "Contactless Transaction Status Result";
    }
}
