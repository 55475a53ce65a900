/*
 * Maps a binary TLV under tag TAG. create stores any byte array, including an empty one, with no
 * length check. wrap rejects a PrimitiveTlv carrying another tag and otherwise forwards its value
 * to create, so both paths build the same object.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationSelectionRegisteredProprietaryData extends MappedBinaryTlv {

    public static int TAG = 0x9F0A;

    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagApplicationSelectionRegisteredProprietaryData(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Application Selection Registered Proprietary Data, this data element is intended to be used during Application Selection to identify the card type";
    }

    public static TagApplicationSelectionRegisteredProprietaryData create(byte[] dfn){
        return new TagApplicationSelectionRegisteredProprietaryData(dfn);
    }

    public static TagApplicationSelectionRegisteredProprietaryData wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        // Delegating to create keeps a single construction path if validation is ever added there.
        return create(tlv.getValue());
    }

}
