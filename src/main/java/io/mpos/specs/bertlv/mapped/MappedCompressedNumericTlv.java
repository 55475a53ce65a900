/*
 * Base for compressed-numeric tags. Their values print through hex with trailing F padding
 * removed. The static encoders build values from digit strings, padding an odd length with one F.
 */
package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Arrays;

public abstract class MappedCompressedNumericTlv extends AbstractMappedPrimitiveTlv {

	protected MappedCompressedNumericTlv(final byte tag0, final int tag1, byte[] value) {
		super(tag0,tag1,value);
		this.dataType = DATA_TYPE_NUMERIC_COMPRESSED;
	}

	protected MappedCompressedNumericTlv(final byte[] tagBytes, final byte[] value) {
		super(tagBytes,value);
		this.dataType = DATA_TYPE_NUMERIC_COMPRESSED;
	}
	
	
	
	/**
	 * The encoded data sits at the front and every unused byte stays 0xFF. For example, "12345"
	 * becomes "12345F" before encoding. If the encoded data is longer than len, an
	 * IllegalArgumentException is thrown.
	 */
	protected static byte[] encodeValueFixedLength(String data, final int len) {
		byte[] result = new byte[len];
		Arrays.fill(result, (byte)0xFF);
		if(data.length() % 2 != 0) {
			data += "F";
		}
		byte[] dataToAdd = EnDecodeHelper.toHex(data);
		if(dataToAdd.length > result.length) {
			throw new IllegalArgumentException("The length of the data must not be larger than 'len'.");
		}
		System.arraycopy(dataToAdd, 0, result, 0, dataToAdd.length);
		return result;
	}

	/**
	 * Pads only an odd length. It applies no length limit, so the result is as long as the encoded
	 * string.
	 */
	protected static byte[] encodeValueVariableLength(String data) {
		if(data.length() % 2 != 0) {
			data += "F";
		}
		return EnDecodeHelper.toHex(data);
	}

}
