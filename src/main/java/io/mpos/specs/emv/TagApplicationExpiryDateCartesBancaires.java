package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * <pre>
 * Identifier: 5F24 Title: Application Expiry Date Description:  expires
 *
 * 
 * Format: n 4 Template: 70 Tag: 5F24 Length: 2
 * 
 * 
 * get Expiry date  in YYMM or YYMMDD format 
 * 
 * </pre>
 */
public class TagApplicationExpiryDateCartesBancaires extends MappedNumericTlv {

	/**
	 * Same tag as TagApplicationExpiryDate. This class accepts a 2-byte YYMM value instead of 3
	 * bytes.
	 */
	public static int TAG = 0x5F24;
	public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
	public static int FIXED_LENGTH = 2;

	private TagApplicationExpiryDateCartesBancaires(byte[] value) {
		super(TAG_BYTES, value);
	}

	@Override
	public String getDescription() {
		return "Date after which application expires, specific for some CB test cards";
	}

	/**
	 * Create a Expiry Date
	 * 
	 * @param date
	 *            yyMM string, e.g. if month is 9, then it must be '09' not '9'
	 */
	
	public static TagApplicationExpiryDateCartesBancaires create(String date) {

		if (date == null) {
			throw new IllegalArgumentException("The date string must not be null");
		}

		if (date.length() != 4) {
			throw new IllegalArgumentException("The date string must have a length of 4");
		}

		// The length check after toHex rejects a string whose characters do not pack into exactly
		// two bytes.
		byte[] valueBytes = EnDecodeHelper.toHex(date);     
		if (valueBytes.length != 2)
		{
			throw new IllegalArgumentException("The date string contains invalid chars");
		}
		return new TagApplicationExpiryDateCartesBancaires(valueBytes);
	}

	/**
	 * Safely wraps the given TLV object if it hast the correct tag (or throws
	 * an exception)
	 */
	public static TagApplicationExpiryDateCartesBancaires wrap(PrimitiveTlv tlv) {
		if (!tlv.hasThisTag(TAG_BYTES)) {
			throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
		}
		if (tlv.getValue().length != FIXED_LENGTH) {
			throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
		}
		return new TagApplicationExpiryDateCartesBancaires(tlv.getValue());

	}

	/**
	 * get expiry date format YYMM
	 */
	public String getOriginalExpiryDate() {
		return String.format("%02d%02d", getYY(),getMM());
	}
	
	/**
	 * Gte expiry date in YYMMDD format
	 */
	public String getExtendedExpiryDate() {
		
		
		return String.format("%02d%02d%02d", getYY(),getMM(),getDD());
		
	}

	public int getYY() {
		return (int) EnDecodeHelper.decodeBCD(new byte[] { value[0] });
	}

	public int getMM() {
		return (int) EnDecodeHelper.decodeBCD(new byte[] { value[1] });
	}

	/**
	 * The value has no day, so the last day of the encoded month is used.
	 */
	public int getDD() {
		return lastDayOfMonth();
	}
	/**
	 * get last day of month
	 */
	public int lastDayOfMonth() {
		// Example: bytes 24 04 give year 24 and month 4, so the result is 30, and
		// getExtendedExpiryDate returns "240430".
		int Year= getYY();
		int Month = getMM();
		GregorianCalendar gc = new GregorianCalendar();

		// Calendar months are 0-based, so the BCD month 1 to 12 is shifted down by one. Day 1
		// exists in every month, so the month does not roll over before the maximum is read.
		gc.set(Year, Month - 1, 1); 
		return gc.getActualMaximum(Calendar.DAY_OF_MONTH);

	}

}
