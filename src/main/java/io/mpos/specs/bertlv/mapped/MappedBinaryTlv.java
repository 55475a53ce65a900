package io.mpos.specs.bertlv.mapped;

/**
 * This class represents a TLV of which the value contains binary data
 */
public abstract class MappedBinaryTlv extends AbstractMappedPrimitiveTlv {
	
	/**
	 * Fixing dataType to binary makes getValueAsString show the value as hex.
	 */
	protected MappedBinaryTlv(final byte tag0,final int tag1, byte[] value) {
		super(tag0,tag1,value);
		this.dataType = DATA_TYPE_BINARY;
	}

	protected MappedBinaryTlv(final byte[] tagBytes, final byte[] value) {
		super(tagBytes,value);
		this.dataType = DATA_TYPE_BINARY;
	}
}
