/*
 * Holds the binary value of tag 91 and accepts at most 16 bytes. Both factories end in the same
 * length check, because wrap only confirms the tag and then calls create with the TLV's value.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Defines: tag '91', type 'Primitive'
 */
public class TagIssuerAuthenticationData extends MappedBinaryTlv {

    public static int TAG = 0x91;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int MIN_LENGTH = 8;
    public static int MAX_LENGTH = 16;

    private TagIssuerAuthenticationData(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Data sent to the ICC for online issuer authentication";
    }

    public static TagIssuerAuthenticationData create(byte[] authData) {
        // Only the upper bound is tested here, so a 17-byte array throws while an empty array
        // passes this method.
        if (authData.length > MAX_LENGTH) {
            throw new IllegalArgumentException("The authData must not be longer than 16 bytes.");
        }
        return new TagIssuerAuthenticationData(authData);
    }

    /**
     * The tag is checked first, so a wrong tag throws even when the value length would be
     * acceptable.
     */
    public static TagIssuerAuthenticationData wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return create(tlv.getValue());
    }

}
