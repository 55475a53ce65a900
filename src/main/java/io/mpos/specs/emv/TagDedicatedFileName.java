/*
 * Maps a binary TLV under tag TAG that holds a dedicated-file name. create accepts any byte array
 * with no length check. wrap verifies the tag and then forwards the value to create, so both paths
 * produce the same kind of instance.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagDedicatedFileName extends MappedBinaryTlv {

    public static int TAG = 0x84;

    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagDedicatedFileName(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Identifies the name of the DF as described in ISO/IEC 7816-4";
    }

    public static TagDedicatedFileName create(byte[] dfn){
        return new TagDedicatedFileName(dfn);
    }

    public static TagDedicatedFileName wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        // The same exception type is used for a wrong tag as in the sibling tag classes, so
        // callers can handle them uniformly.
        return create(tlv.getValue());
    }

}
