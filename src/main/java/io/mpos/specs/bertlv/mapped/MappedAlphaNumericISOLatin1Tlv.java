package io.mpos.specs.bertlv.mapped;

/**
 * <pre>
 * b1      b0      Character set
 *
 * 0       0       The EMVISO SSE (code table Latin1 from
ISO-8859) shall be used for this primitive data object, this is to avoid problems with
transmission of the PVE (The EMVISO SSE shall be used on all PVEs)
ISO/IEC 15782-1
PAD: The length of the PAD is variable in length,
some space should be place after the length tag `24', to make the Alpha length less than the
maximum `24'.
</pre>
 */
public class MappedAlphaNumericISOLatin1Tlv extends AbstractMappedPrimitiveTlv {

	/**
	 * Both constructors fix dataType to ISO Latin-1, so getValueAsString decodes with that code
	 * table instead of ASCII.
	 */
	protected MappedAlphaNumericISOLatin1Tlv(final byte tag0, final int tag1, byte[] value) {
		super(tag0, tag1, value);
		this.dataType = DATA_TYPE_ALPHANUMERIC_ISO_LATIN1;
	}

	protected MappedAlphaNumericISOLatin1Tlv(final byte[] tagBytes, final byte[] value) {
		super(tagBytes, value);
		this.dataType = DATA_TYPE_ALPHANUMERIC_ISO_LATIN1;
	}

	@Override public String getDescription() {
		return "Generic Alpha Numeric Tag encoded with Code table Latin1 from ISO-8859";
	}
}
