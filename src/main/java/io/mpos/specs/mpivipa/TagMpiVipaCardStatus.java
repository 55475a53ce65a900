package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Status of the card for MPI and VIPA (tag 48).
 * <p>
 * You can instantiate it from an instance of PrimitiveTlv
 */
public class TagMpiVipaCardStatus extends MappedNumericTlv {
    public static final int TAG = 0x48;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static final int FIXED_LENGTH = 2;

    /**
     * Private, so wrap is the only way to build one and the 2-byte length check always applies.
     */
    private TagMpiVipaCardStatus(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Creates an instance of this class using a {@link PrimitiveTlv} TLV as input.
     *
     * @param raw raw tlv object
     * @return an instance of the current class
     * @throws IllegalArgumentException if the raw TLV does not have the correct tag, or if the value does not have
     *                                  the correct length.
     */
    public static TagMpiVipaCardStatus wrap(PrimitiveTlv raw) {
        // The tag is checked before the length, so a wrong tag is reported even when the length is
        // also wrong.
        if (!raw.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        }
        // The value must be exactly FIXED_LENGTH (2) bytes. Both shorter and longer values are
        // rejected.
        if (raw.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of=" + FIXED_LENGTH);
        }

        return new TagMpiVipaCardStatus(raw.getValue());
    }

    @Override
    public String getDescription() {
        return "MPI and VIPA Card Status";
    }
}
