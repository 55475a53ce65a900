package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * <pre>
 * Identifier: 57
 * Title: Track 2 Equivalent Data
 * Description: Contains the data elements of track 2 according to ISO/IEC 7813, excluding start
 * sentinel, end sentinel, and LRC
 * Format: b, up to 19 bytes
 * Template: 70 or 77
 * Tag: 57
 * </pre>
 * The value reads as hex, e.g. "4111111111111111D25122010000000000000F".
 */
public class TagTrack2EquivalentData extends MappedBinaryTlv {

    public static final int TAG = 0x57;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagTrack2EquivalentData(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Contains the data elements of track 2 according to ISO/IEC 7813, excluding start sentinel, end sentinel, and LRC";
    }

    /**
     * Only the tag is checked. The value is kept as received.
     */
    public static TagTrack2EquivalentData wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagTrack2EquivalentData(tlv.getValue());
    }
}
