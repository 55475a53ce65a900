package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphaNumericISOLatin1Tlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * <pre>
 * Identifier: 50
 * Title: Application Label
 * Description: Mnemonic associated with the AID according to ISO/IEC 7816-5:
 * Format: ans 1-16 ISO/IEC 8859-1
 * Template: 61 Issuer Discretionary Data
 * Tag: 50
 * Length: 1-16
 * </pre>
 */
public class TagApplicationLabelISOLatin1 extends MappedAlphaNumericISOLatin1Tlv {

    public static int TAG = 0x50;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int MIN_LENGTH = 1;
    public static int MAX_LENGTH = 16;

    /**
     * Private, so every instance passes the 1 to 16 byte check in create.
     */
    private TagApplicationLabelISOLatin1(byte[] data) {
        super(TAG_BYTES, data);
    }

    @Override
    public String getDescription() {
        return "Mnemonic associated with the AID according to ISO/IEC 7816-5";
    }

    /**
     * Create an application label
     *
     * @param aid label bytes encoded in ISO-8859-1, must have 1 to 16 bytes
     */
    public static TagApplicationLabelISOLatin1 create(byte[] aid) {
        // Accepts 1 to 16 bytes, so an empty label is rejected here. The bytes are stored as given
        // and decoded as ISO Latin-1 only when read back as a string.
        if (aid.length < MIN_LENGTH) {
            throw new IllegalArgumentException("The AID must be at least 1 bytes long.");
        }
        if (aid.length > MAX_LENGTH) {
            throw new IllegalArgumentException("The AID must not be longer than 16 bytes.");
        }
        return new TagApplicationLabelISOLatin1(aid);
    }

    /**
     * Safely wraps the given TLV object if it hast the correct tag (or throws
     * an exception)
     */
    public static TagApplicationLabelISOLatin1 wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // wrap routes through create, so the same 1 to 16 byte bounds apply to wrapped TLVs.
        return create(tlv.getValue());
    }
}
