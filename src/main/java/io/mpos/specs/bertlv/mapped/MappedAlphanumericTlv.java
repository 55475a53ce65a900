/*
 * Base for tags whose value renders as ASCII text reduced to alphanumeric characters. Both
 * constructors fix this type after calling super.
 */
package io.mpos.specs.bertlv.mapped;

public abstract class MappedAlphanumericTlv extends AbstractMappedPrimitiveTlv{
	
	protected MappedAlphanumericTlv(final byte tag0, final int tag1, byte[] value) {
		super(tag0, tag1, value);
		this.dataType = DATA_TYPE_ALPHANUMERIC;
	}

	protected MappedAlphanumericTlv(final byte[] tagBytes, final byte[] value) {
		super(tagBytes, value);
		this.dataType = DATA_TYPE_ALPHANUMERIC;
	}
}
