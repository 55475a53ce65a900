/*
 * Maps a longer cardholder-name TLV under tag TAG, using the alphanumeric-special base, limited to
 * MIN_LENGTH through MAX_LENGTH bytes inclusive. create enforces both bounds. wrap checks the tag
 * and then delegates to create, so a parsed name outside the range throws just as a built one
 * does.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagCardholderNameExtended extends MappedAlphanumericSpecialTlv {

    public static int TAG = 0x9F0B;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int MIN_LENGTH = 27;
    public static int MAX_LENGTH = 45;

    private TagCardholderNameExtended(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Indicates the whole cardholder name when greater than 26 characters using the same coding convention as in ISO 7813";
    }

    public static TagCardholderNameExtended create(byte[] name){
        // A 26-byte name fails here. It belongs to TagCardholderName, whose range ends at 26, so
        // the two classes never accept the same length.
        if(name.length < MIN_LENGTH){
            throw new IllegalArgumentException("The name must be at least " + MIN_LENGTH + " bytes long.");
        }

        // 45 bytes passes and 46 throws. Unlike TagCardholderName, these messages omit the actual
        // length.
        if(name.length > MAX_LENGTH){
            throw new IllegalArgumentException("The name must not be longer than " + MAX_LENGTH + " bytes.");
        }

        return new TagCardholderNameExtended(name);
    }

    public static TagCardholderNameExtended wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        return create(tlv.getValue());
    }

}
