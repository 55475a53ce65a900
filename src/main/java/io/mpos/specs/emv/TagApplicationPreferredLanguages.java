/*
 * Maps an alphanumeric TLV under tag TAG that holds the preferred-languages bytes. create stores
 * the given array with no length or content check. wrap checks only the tag and then delegates to
 * create, so any rule later added to create also applies to parsed values.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationPreferredLanguages extends MappedAlphanumericTlv {

    public static int TAG = 0x5F2D;

    /**
     * TAG must stay above this line, because TAG_BYTES reads it during static initialization.
     */
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagApplicationPreferredLanguages(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Indicates application preferred languages list in combined string of 2 letter language codes aligned with ISO 639";
    }

    public static TagApplicationPreferredLanguages create(byte[] preferredLanguages){
        return new TagApplicationPreferredLanguages(preferredLanguages);
    }

    public static TagApplicationPreferredLanguages wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)){
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        }

        return create(tlv.getValue());
    }

}
