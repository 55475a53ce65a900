/*
 * Holds tag 9F1C as an eight-character alphanumeric terminal identifier. create normalises any
 * string to eight characters by cutting or zero-padding on the left, then converts it to ASCII.
 * wrap accepts a parsed value of any length once the tag matches.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * Defines: tag '9F1C', type 'Primitive'
 */
public class TagTerminalIdentification extends MappedAlphanumericTlv {

    public static int TAG = 0x9F1C;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagTerminalIdentification(byte[] terminalId) {
        super(TAG_BYTES, terminalId);
    }

    @Override
    public String getDescription() {
        return "Designates the unique location of a terminal at a merchant";
    }

    public static TagTerminalIdentification create(String terminalId) {
        byte[] terminalIdData;
        if (terminalId != null) {
            // Longer identifiers keep their last eight characters, so "ABCDEFGHIJ" becomes
            // "CDEFGHIJ".
            if (terminalId.length() > 8) {
                terminalId = terminalId.substring(terminalId.length() - 8);
            } else if (terminalId.length() < 8) {
                // The inner expression simplifies to substring(length), which leaves 8 - length
                // zeros; "123" gives substring(3), so "00000" + "123" becomes "00000123".
                terminalId = "00000000".substring(8 - (8 - terminalId.length())) + terminalId;
            }
            terminalIdData = EnDecodeHelper.toAscii(terminalId);
        } else {
            // A null identifier becomes eight zero characters, the same result as padding an empty
            // string.
            terminalIdData = EnDecodeHelper.toAscii("00000000");
        }
        return new TagTerminalIdentification(terminalIdData);
    }

    public static TagTerminalIdentification wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        }
        // This path skips the eight-character normalisation in create and stores the parsed bytes
        // as they are.
        return new TagTerminalIdentification(tlv.getValue());
    }
}
