/*
 * Base for tags whose value renders as ASCII text with no character filtering. Each constructor
 * sets this data type after calling super.
 */
package io.mpos.specs.bertlv.mapped;

public abstract class MappedAlphanumericSpecialTlv extends AbstractMappedPrimitiveTlv {

	protected MappedAlphanumericSpecialTlv(final byte tag0, final int tag1, byte[] value) {
		super(tag0, tag1, value);
		this.dataType = DATA_TYPE_ALPHANUMERIC_SPECIAL;
	}

	protected MappedAlphanumericSpecialTlv(final byte[] tagBytes, final byte[] value) {
		super(tagBytes, value);
		this.dataType = DATA_TYPE_ALPHANUMERIC_SPECIAL;
	}
}
