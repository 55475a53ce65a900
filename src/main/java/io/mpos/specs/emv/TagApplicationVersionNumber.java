/*
 * Builds a binary TLV under tag TAG from two separate bytes, so the value is always exactly two
 * bytes long. The private constructor assembles them in v1, v2 order, and create only forwards to
 * it.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationVersionNumber extends MappedBinaryTlv {

    public static int TAG = 0x9F09;

    /**
     * Computed from TAG during static initialization, so it depends on TAG being declared first.
     */
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagApplicationVersionNumber(byte v1, byte v2){
        super(TAG_BYTES, new byte[]{v1,v2});
    }

    @Override
    public String getDescription() {
        return "Version number assigned by the payment system for the application";
    }

    public static TagApplicationVersionNumber create(byte v1, byte v2){
        return new TagApplicationVersionNumber(v1, v2);
    }

}
