/*
 * Wraps the eight-byte value of tag 9F53 as a binary TLV. Values enter through create, which
 * requires exactly eight bytes, or through wrap, which first checks that a parsed primitive TLV
 * carries this tag and then passes its value to create. indicatesNoCvm then reads an inverted flag
 * in the third byte of the stored value.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Defines: tag '9F53', type 'Primitive'
 */
public class TagDiscoverContactlessCardVerificationResults extends MappedBinaryTlv {

    public static int TAG = 0x9F53;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    /**
     * Both create and wrap enforce this length, so the third byte read by indicatesNoCvm always
     * exists.
     */
    public static int LENGTH = 8;
    public static final byte CCVR_3RD_BYTE_INVERSE_NOCVM_FLAG = (byte) 0x80;

    private TagDiscoverContactlessCardVerificationResults(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Discover Contactless Card Verification Results tag";
    }

    public static TagDiscoverContactlessCardVerificationResults create(byte[] cvm) {
        // A seven- or nine-byte array throws, and a null array fails on the length access before
        // any object is built.
        if (cvm.length != LENGTH) {
            throw new IllegalArgumentException("The results must be exactly 8 bytes long.");
        }
        return new TagDiscoverContactlessCardVerificationResults(
                cvm);
    }

    /**
     * Reusing create means parsed data gets the same eight-byte check as hand-built data.
     */
    public static TagDiscoverContactlessCardVerificationResults wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return create(tlv.getValue());
    }

    /*
     * The flag in the third byte is inverse: no CVM is indicated when its
     * highest bit is not set.
     */
    public boolean indicatesNoCvm() {
        // The byte is sign-extended to int before masking. For 0x80 that gives -128, and -128 &
        // ~0x7F stays -128, which equals the flag promoted to int, so the result is false. For
        // 0x45 the mask gives 0, so the result is true. The lower seven bits never change the
        // outcome.
        return (getValue()[2] & ~0x7F) != CCVR_3RD_BYTE_INVERSE_NOCVM_FLAG;
    }
}
