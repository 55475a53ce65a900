/*
 * Maps a three-byte binary TLV under tag TAG. create rejects any other length, and wrap checks the
 * tag before delegating to create, so every instance holds exactly LENGTH bytes. The class also
 * publishes named one-byte codes as constants.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagCardholderVerificationMethodResults extends MappedBinaryTlv {

    public static int TAG = 0x9F34;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int LENGTH = 3;

    /**
     * These are static final bytes with constant initializers, so they are compile-time constants
     * usable as switch case labels. TAG, TAG_BYTES and LENGTH, by contrast, are not final.
     */
    public static final byte MP_CVM_REMOVE_FAIL_OR_SUCCEEDING_RULE = (byte) 0xbf;
    public static final byte MP_CVM_NOT_PERFORMED = (byte) 0x3f;
    public static final byte MP_CVM_SIGNATURE = (byte) 0x1e;
    public static final byte MP_CVM_PLAINTEXT_OFFLINE_PIN_AND_SIGNATURE = (byte) 0x03;
    public static final byte MP_CVM_ENCIPHERED_OFFLINE_PIN_AND_SIGNATURE = (byte) 0x05;
    public static final byte MP_CVM_PLAINTEXT_OFFLINE_PIN = (byte) 0x01;
    public static final byte MP_CVM_ENCIPHERED_ONLINE_PIN = (byte) 0x02;
    public static final byte MP_CVM_ENCIPHERED_OFFLINE_PIN = (byte) 0x04;
    public static final byte MP_CVM_NO_CMV = (byte) 0x1f;
    public static final byte MP_CVM_FAIL = (byte) 0x00;


    private TagCardholderVerificationMethodResults(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Cardholder verification tag";
    }

    public static TagCardholderVerificationMethodResults create(byte[] cvm){
        // A two- or four-byte array both throw here, and a null array throws NullPointerException.
        if (cvm.length != LENGTH){
            throw new IllegalArgumentException("The cardholder verification must be exactly 3 bytes long.");
        }

        return new TagCardholderVerificationMethodResults(cvm);
    }

    public static TagCardholderVerificationMethodResults wrap(PrimitiveTlv tlv){
        if (!tlv.hasThisTag(TAG_BYTES)){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        return create(tlv.getValue());
    }

}
