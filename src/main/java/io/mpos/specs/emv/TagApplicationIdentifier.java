package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * <pre>
 * Identifier: 9F06
 * Title: Application Identifier (AID) – terminal
 * Description: Identifies the application as described in ISO/IEC 7816-5
 * Format: b 5 to 16
 * Template:
 * 61 Issuer Discretionary Data
 * 6F File Control Information (FCI)
 * BF0C File Control Information (FCI)
 * Tag: 9F06
 * Length: 5 to 16
 * </pre>
 */
public class TagApplicationIdentifier extends MappedBinaryTlv {

    public static int TAG = 0x9F06;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int MIN_LENGTH = 5;
    public static int MAX_LENGTH = 16;

    /**
     * Private, so every instance passes the 5 to 16 byte check in create.
     */
    private TagApplicationIdentifier(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Identifies the application as described in ISO/IEC 7816-5";
    }

    /**
     * Create an application identifier
     *
     * @param aid AID bytes, must have 5 to 16 bytes
     */
    public static TagApplicationIdentifier create(byte[] aid) {
        // Length must be 5 to 16 bytes inclusive. Shorter or longer arrays throw
        // IllegalArgumentException.
        if (aid.length < MIN_LENGTH) {
            throw new IllegalArgumentException("The AID must be at least 5 bytes long.");
        }
        if (aid.length > MAX_LENGTH) {
            throw new IllegalArgumentException("The AID must not be longer than 16 bytes.");
        }
        return new TagApplicationIdentifier(aid);
    }


    /**
     * Safely wraps the given TLV object if it hast the correct tag (or throws
     * an exception)
     */
    public static TagApplicationIdentifier wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // wrap delegates to create, so a wrapped TLV gets the same 5 to 16 byte range check, not
        // an exact length.
        return create(tlv.getValue());
    }

}
