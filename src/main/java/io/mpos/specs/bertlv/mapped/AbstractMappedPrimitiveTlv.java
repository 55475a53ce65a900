/*
 * Base for primitive TLVs whose raw value is turned into text according to a data-type code.
 * Subclass constructors set that code after the superclass constructor returns. getValueAsString
 * and toString both pass getDataType() to internalToString. toString catches any exception from it
 * and prints a "no string representation possible" note in place of failing.
 */
package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public abstract class AbstractMappedPrimitiveTlv extends PrimitiveTlv {

	public static final int DATA_TYPE_UNKNOWN_OR_UNDEFINED = 0x0000;

	public static final int DATA_TYPE_ALPHABETIC = 0x0001;
	public static final int DATA_TYPE_ALPHANUMERIC = 0x0002;
	public static final int DATA_TYPE_ALPHANUMERIC_SPECIAL = 0x0003;
	public static final int DATA_TYPE_ALPHANUMERIC_ISO_LATIN1 = 0x0004;

	public static final int DATA_TYPE_BINARY = 0x0010;
	public static final int DATA_TYPE_BINARY_NUMERIC = 0x0011;
	public static final int DATA_TYPE_BINARY_HEX = 0x0012;

	public static final int DATA_TYPE_NUMERIC = 0x0020;
	public static final int DATA_TYPE_NUMERIC_COMPRESSED = 0x0021;

	public static final int DATA_TYPE_VARIABLE = 0x0030;

	/**
	 * Stays 0 unless a subclass constructor overwrites it. internalToString rejects 0 with an
	 * exception unless the value is null or empty.
	 */
	protected int dataType = DATA_TYPE_UNKNOWN_OR_UNDEFINED;

	/**
	 * TODO remove
	 * @deprecated
	 */
	@Deprecated
	protected AbstractMappedPrimitiveTlv(final byte tag0, final int tag1, byte[] value) {
		super(tag0,tag1,value);
	}

	protected AbstractMappedPrimitiveTlv(final byte[] tagBytes, final byte[] value) {
		super(tagBytes, value);
	}

	@Override public String toString() {

		String stringRepresentation;
		try {
			// Any exception from the conversion, including the one for an unknown data type, is
			// caught below, so toString never fails on this part.
			stringRepresentation = ", string representation: " + internalToString(getDataType());
		} catch (Exception e) {
			stringRepresentation = ", no string representation possible";
		}
		return "AbstractMappedPrimitiveTlv{" +
				getDescription() +
				", tagBytes=" + ByteHelper.toHexString(getTagBytes()) +
				", dataType=" + this.dataType + // FIXME how about dataTye vs getDataType
				stringRepresentation +
				(this.cacheSerialization != null ? ", cacheSerialization=" + ByteHelper.toHexString(this.cacheSerialization) : "") +
				'}';
	}

	/**
	 * A non-null result in case this TLV contains a value which can be represented as a (popper printable) String.
	 */
	public String getValueAsString() {
		return internalToString(getDataType());
	}

	/**
	 * The data type is passed in rather than read from the field, so a caller can render the same
	 * value under a different mapping.
	 */
	protected String internalToString(final int dataType) {

		// A null value yields null, and an empty value yields an empty string. Both return before
		// the switch, so even an unknown data type does not throw for them.
		if (getValue() == null) {
			return null;
		}

		if (getValue().length == 0) { // TODO shall we return null or ""?
			return "";
		}

		String result;
		switch (dataType) {
			// The bytes are read as ASCII, and everything but letters is then removed.
			case DATA_TYPE_ALPHABETIC:
				result = EnDecodeHelper.removeAllExceptAlphabetic(EnDecodeHelper.fromAscii(getValue()));
				break;
			case DATA_TYPE_ALPHANUMERIC:
				result = EnDecodeHelper.removeAllExceptAlphanumeric(EnDecodeHelper.fromAscii(getValue()));
				break;
			case DATA_TYPE_ALPHANUMERIC_SPECIAL:
				result = EnDecodeHelper.fromAscii(getValue());
				break;
			case DATA_TYPE_ALPHANUMERIC_ISO_LATIN1:
				result = EnDecodeHelper.fromISOLatin1(getValue());
				break;
			// All four binary-like codes, including the variable type, render the same way, as
			// short hex.
			case DATA_TYPE_BINARY:
			case DATA_TYPE_BINARY_NUMERIC:
			case DATA_TYPE_BINARY_HEX:
			case DATA_TYPE_VARIABLE:
				result = ByteHelper.toHexShortString(getValue());
				break;
			// Steps run in order: hex conversion, then leading zeros stripped, then every
			// non-digit removed.
			case DATA_TYPE_NUMERIC:
				result = EnDecodeHelper.fromHex(getValue());
				result = EnDecodeHelper.removeLeadingZeros(result);
				result = EnDecodeHelper.removeAllExceptNumeric(result);
				break;
			// Trailing F characters are dropped. These match the F padding that the
			// compressed-numeric encoders add to odd-length digit strings.
			case DATA_TYPE_NUMERIC_COMPRESSED:
				result = EnDecodeHelper.fromHex(getValue());
				result = EnDecodeHelper.removeTrailingFs(result);
				break;
			// Covers the unknown code 0 and any code not listed above.
			default:
				throw new IllegalArgumentException("Cannot handle dataType: " + dataType);
		}
		return result;
	}

	public abstract String getDescription();

	public int getDataType() {
		return dataType;
	}
}
