package io.mpos.specs.emv;

import io.mpos.shared.helper.TimeHelper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Date;

/**
* <pre>
* Identifier: 5F24 Title: Application Expiry Date Description: Date after which
* application expires Format: n 6 Template: 70 Tag: 5F24 Length: 3
*
* The value holds the date as YYMMDD.
* </pre>
*/
public class TagApplicationExpiryDate extends MappedNumericTlv {

	public static int TAG = 0x5F24;
	public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
	public static int FIXED_LENGTH = 3;

	private TagApplicationExpiryDate(byte[] value) {
		super(TAG_BYTES, value);
	}

	@Override
	public String getDescription() {
		return "Date after which application expires";
	}

	/**
	 * Create an application expiry date
	 * 
	 * @param date the expiry date
	 */

	public static TagApplicationExpiryDate create(java.util.Date date) {
		// Delegates to the string overload. The yyMMdd pattern zero-pads each part to two digits,
		// which the length check there requires.
		return create(TimeHelper.createDateTimeFormat("yyMMdd").format(date));
	}

	/**
	 * Create an application expiry date
	 * 
	 * @param date
	 *            yyMMdd as string, e.g. if day is 29, then it must be '29' not
	 *            '9'
	 */
	public static TagApplicationExpiryDate create(String date) {

		// Only the length is checked. Six digits pack into the three BCD bytes YY MM DD.
		if (date.length() != 6) {
			throw new IllegalArgumentException("The date string must have a length of 6");
		}

		byte[] valueBytes = EnDecodeHelper.toHex(date);
		return new TagApplicationExpiryDate(valueBytes);
	}

	/**
	 * Safely wraps the given TLV object if it hast the correct tag (or throws
	 * an exception)
	 */
	public static TagApplicationExpiryDate wrap(PrimitiveTlv tlv) {
		if (!tlv.hasThisTag(TAG_BYTES)) {
			throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
		}
		if (tlv.getValue().length != FIXED_LENGTH) {
			throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
		}
		return new TagApplicationExpiryDate(tlv.getValue());
		
	}
	
	/**
	 * Rebuilds yyMMdd from the three bytes, zero-padding each decoded part to two digits.
	 */
	public String getExpiryDate() {
		return String.format("%02d", getYY())+String.format("%02d", getMM())+String.format("%02d", getDD());
	}

	/**
	 * Each getter decodes one byte by index, so value must hold three bytes, as wrap checks.
	 */
	public int getYY() {
		return (int) EnDecodeHelper.decodeBCD(new byte[] { value[0] });
	}

	public int getMM() {
		return (int) EnDecodeHelper.decodeBCD(new byte[] { value[1] });
	}

	public int getDD() {
		return (int) EnDecodeHelper.decodeBCD(new byte[] { value[2] });
	}

}
