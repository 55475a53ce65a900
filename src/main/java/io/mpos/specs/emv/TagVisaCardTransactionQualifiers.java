/*
 * Wraps the value of EMV tag 9F6C as a two-byte TLV and reads one flag from it. Instances come
 * only from create, which rejects any value whose length is not LENGTH, or from wrap, which first
 * checks the tag and then calls create.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Represents tag `9F6C`, the Visa Card Transaction Qualifiers.
 */
public class TagVisaCardTransactionQualifiers extends MappedBinaryTlv {
	public static int TAG = 0x9F6C;
	public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

	public static int LENGTH = 2;

	public static final byte CTQ_2ND_BYTE_ODCVM_FLAG = (byte) 0x80;

    private TagVisaCardTransactionQualifiers(byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Visa Card Transaction Qualifiers (TTQ) tag";
    }

    public static TagVisaCardTransactionQualifiers create(byte[] cvm) {
    	if(cvm.length != LENGTH) {
    		throw new IllegalArgumentException("The qualifiers must be exactly 2 bytes long.");
    	}
        return new TagVisaCardTransactionQualifiers(cvm);
    }

    public static TagVisaCardTransactionQualifiers wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return create(tlv.getValue());
    }

	/**
	 * Tests bit 0x80 of the second byte. For example, {0x00, 0x80} gives true and {0x00, 0x7F}
	 * gives false. Index 1 is always present because create enforces the length of two bytes.
	 */
	public boolean indicatesOdcvm() {
		return (getValue()[1] & CTQ_2ND_BYTE_ODCVM_FLAG) == CTQ_2ND_BYTE_ODCVM_FLAG;
	}
}
