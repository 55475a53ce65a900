/*
 * Maps a cardholder-name TLV under tag TAG, using the alphanumeric-special base, with a byte
 * length between MIN_LENGTH and MAX_LENGTH inclusive. create enforces both bounds and puts the
 * actual length into the exception message. wrap checks the tag and then delegates to create, so
 * parsed values obey the same bounds.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagCardholderName extends MappedAlphanumericSpecialTlv {

    public static int TAG = 0x5F20;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int MIN_LENGTH = 2;
    public static int MAX_LENGTH = 26;

    private TagCardholderName(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Indicates cardholder name according to ISO 7813";
    }

    public static TagCardholderName create(byte[] name){
        // The lower bound is checked before the upper bound. A one-byte name fails here, and a
        // 26-byte name passes both checks.
        if(name.length < MIN_LENGTH){
            throw new IllegalArgumentException("The name must be at least " + MIN_LENGTH + " bytes long. (" + name.length + ")");
        }

        // 27 bytes is the first rejected length, which is exactly TagCardholderNameExtended's
        // MIN_LENGTH, so any name length from 2 to 45 fits exactly one of the two classes.
        if(name.length > MAX_LENGTH){
            throw new IllegalArgumentException("The name must not be longer than " + MAX_LENGTH + " bytes. (" + name.length + ")");
        }

        return new TagCardholderName(name);
    }

    public static TagCardholderName wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        return create(tlv.getValue());
    }

}
