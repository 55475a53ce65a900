/*
 * Maps a four-byte binary TLV under tag TAG and exposes one flag from it. wrap checks the tag and
 * then delegates to create, which enforces LENGTH. Because every instance passes that check, the
 * flag accessor can index into the value without bounds worries.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagCardTransactionInformation extends MappedBinaryTlv {

    public static int TAG = 0x9F63;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int LENGTH = 4;

    private TagCardTransactionInformation(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Card Transaction Information";
    }

    public static TagCardTransactionInformation wrap(PrimitiveTlv tlv){
        if (!tlv.hasThisTag(TAG_BYTES)){
            throw new IllegalArgumentException("The tlv object must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return create(tlv.getValue());
    }

    public static TagCardTransactionInformation create(byte[] tag){
        if (tag.length != LENGTH){
            // Rejecting every length other than 4 guarantees that value[1] exists for
            // isContactlessPerTransactionLimitExceeded.
            throw new IllegalArgumentException("The card transaction information must be exactly 4 bytes long.");
        }

        return new TagCardTransactionInformation(tag);
    }

    public boolean isContactlessPerTransactionLimitExceeded() {
        // Tests only the lowest bit of the second byte. For example, 0x03 gives true and 0x02
        // gives false, whatever the other bits and bytes hold.
        return ((value[1] & 0x01) == 0x01);
    }

}
