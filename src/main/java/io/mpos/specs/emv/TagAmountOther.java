package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
* <pre>
* Identifier: 9F03
* Title: Amount,Other (Numeric)
* Description: Secondary amount associated with the transaction representing a cashback amount
* Format: n 12
* Template: 70
* Tag: 9F03
* Length: 6
* </pre>
*/
public class TagAmountOther extends MappedNumericTlv {
	public static int TAG = 0x9F03;
	public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
	public static int FIXED_LENGTH = 6;

	/**
	 * Private, so instances come only from create or wrap, and both yield exactly 6 bytes.
	 */
	private TagAmountOther(byte[] value) {
		super(TAG_BYTES, value);
	}

	@Override
	public String getDescription() {
		return "Secondary amount associated with the transaction representing a cashback amount";
	}

	/**
	 * Create a secondary (cashback) amount
	 *
	 * @param amount amount as numeric string with no dots or commas and potential leading zeros
	 */
	public static TagAmountOther create(String amount) {
		// Non-digits are dropped first. For example, "5.00" becomes "500" and packs to 00 00 00 00
		// 05 00. More than 12 digits throws.
		amount = EnDecodeHelper.removeAllExceptNumeric(amount);
		byte[] valueBytes = encodeValueFixedLength(amount, FIXED_LENGTH);
		return new TagAmountOther(valueBytes);
	}

	/**
	 * Safely wraps the given TLV object if it hast the correct tag (or throws
	 * an exception)
	 */
	public static TagAmountOther wrap(PrimitiveTlv tlv) {
		// Only the tag and the exact 6-byte length are checked before wrapping.
		if (!tlv.hasThisTag(TAG_BYTES)) {
			throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
		}
		if (tlv.getValue().length != FIXED_LENGTH) {
			throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
		}
		return new TagAmountOther(tlv.getValue());
	}

}
