package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * Track 2 of the card for MPI and VIPA (tag 5F22).
 * <p>
 * You can instantiate it from an instance of PrimitiveTlv
 */
public class TagMpiVipaTrack2 extends MappedAlphanumericSpecialTlv {
    public static final int TAG = 0x5F22;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagMpiVipaTrack2(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The decimal text of the number is passed to EnDecodeHelper.toAscii. For example, 42 becomes
     * "42" and -7 becomes "-7", keeping the sign.
     */
    public static TagMpiVipaTrack2 create(int number) {
        return new TagMpiVipaTrack2(EnDecodeHelper.toAscii(Integer.toString(number)));
    }

    /**
     * Creates an instance of this class using a {@link PrimitiveTlv} TLV as input.
     *
     * @param raw raw tlv object
     * @return an instance of the current class
     * @throws IllegalArgumentException if the raw TLV does not have the correct tag.
     */
    public static TagMpiVipaTrack2 wrap(PrimitiveTlv raw) {
        // Only the tag is checked. The value's length and characters are taken as received.
        if (!raw.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        }

        return new TagMpiVipaTrack2(raw.getValue());
    }

    @Override
    public String getDescription() {
        return "MPI and VIPA Track 2";
    }
}
