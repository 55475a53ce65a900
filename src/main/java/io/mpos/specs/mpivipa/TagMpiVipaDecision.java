package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Decision for MPI and VIPA (tag C0).
 */

public class TagMpiVipaDecision extends MappedBinaryTlv {
    public static final int TAG = 0xC0;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static final byte[] DECISION_FALSE = new byte[]{0x00};
    public static final byte[] DECISION_TRUE = new byte[]{0x01};

    /**
     * true is encoded as the single byte 0x01 and false as 0x00.
     */
    public TagMpiVipaDecision(boolean decision) {
        super(TAG_BYTES, decision ? DECISION_TRUE : DECISION_FALSE);
    }

    /**
     * The value is neither length- nor content-checked, so anything other than DECISION_TRUE or
     * DECISION_FALSE is kept as given.
     */
    public TagMpiVipaDecision(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Creates an instance of this class using a {@link PrimitiveTlv} TLV as input.
     *
     * @param raw raw tlv object
     * @return an instance of the current class
     * @throws IllegalArgumentException if the raw TLV does not have the correct tag.
     */
    public static TagMpiVipaDecision wrap(PrimitiveTlv raw) {
        // Only the tag is checked. The value is passed through unvalidated, as with the byte[]
        // constructor.
        if (!raw.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagMpiVipaDecision(raw.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA and VIPA DECISION";
    }
}
