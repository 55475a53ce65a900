/*
 * Rewraps an already parsed primitive TLV as a compressed-numeric TLV under this class's tag,
 * after checking that the tags match.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaMagstripeNfcTrack2 extends MappedCompressedNumericTlv {

    private static int TAG_NUMBER = 0x009F6B;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG_NUMBER);

    private VipaMagstripeNfcTrack2(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * A different tag throws IllegalArgumentException naming the expected tag in hex. Otherwise
     * the value bytes go to the new object as they are, with no length or digit check here.
     */
    public static VipaMagstripeNfcTrack2 fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        } else {
            return new VipaMagstripeNfcTrack2(tlv.getValue());
        }
    }

    @Override
    public String getDescription() {
        return "VIPA Magstripe NFC Track 2";
    }
}
