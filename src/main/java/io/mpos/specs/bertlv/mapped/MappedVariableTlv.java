package io.mpos.specs.bertlv.mapped;

/**
 * This class represents a TLV of which the value contains binary data
 */
public abstract class MappedVariableTlv extends AbstractMappedPrimitiveTlv {

	/**
	 * dataType is set to binary here. It prints as hex, the same as the variable type would.
	 */
	protected MappedVariableTlv(final byte tag0, final int tag1, byte[] value) {
		super(tag0, tag1, value);
		this.dataType = DATA_TYPE_BINARY;
	}

	protected MappedVariableTlv(final byte[] tagBytes, final byte[] value) {
		super(tagBytes, value);
		this.dataType = DATA_TYPE_BINARY;
	}
}
