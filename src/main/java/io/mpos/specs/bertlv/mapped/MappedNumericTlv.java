package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Arrays;

/*
// b1	 b0   Character set
// 0	 0 Only the characters 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 may be used in this specific data object.
// 0	 1 The characters 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 and / or the BCD encoding
// the digits '0',	'1', ..., '9' may be used (see remark below).
// This specific data object is altered within the card, for example
// incremented or decremented.
// 1	 0 The characters 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 and / or the BCD encoding
// the digits '0',	'1', ..., '9' may be used (see remark below).
// This specific data object is not altered within the card, for example
// amount fields.
*/
public abstract class MappedNumericTlv extends AbstractMappedPrimitiveTlv {

	protected MappedNumericTlv(final byte tag0, final int tag1, byte[] value) {
		super(tag0,tag1,value);
		this.dataType = DATA_TYPE_NUMERIC;
	}

	protected MappedNumericTlv(final byte[] tagBytes, final byte[] value) {
		super(tagBytes,value);
		this.dataType = DATA_TYPE_NUMERIC;
	}

	/**
	 * Digits are packed right-aligned behind leading 0x00 bytes. For example, "1234" with len 6
	 * gives 00 00 00 00 12 34.
	 */
	protected static byte[] encodeValueFixedLength(String data, final int len) {
		byte[] result = new byte[len];
		Arrays.fill(result, (byte)0x00);
		byte[] dataToAdd = EnDecodeHelper.toHex(data);
		// Too many digits throws instead of being truncated.
		if(dataToAdd.length > result.length) {
			throw new IllegalArgumentException("The length of the data must not be larger than 'len'.");
		}
		System.arraycopy(dataToAdd, 0, result, result.length-dataToAdd.length, dataToAdd.length);
		return result;
	}

	/**
	 * Reads the whole value as one BCD number into a long.
	 */
	public long decodeValue() {
		return EnDecodeHelper.decodeBCD(getValue());
	}
}
