/*
 * Base for constructed TLVs whose subclasses only supply a description. toString builds one line
 * holding that description, the tag bytes in hex, any cached serialization and the children's own
 * toString output.
 */
package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;

public abstract class AbstractMappedConstructedTlv extends ConstructedTlv {

	public AbstractMappedConstructedTlv(byte[] tagBytes) {
		super(tagBytes);
	}

	public AbstractMappedConstructedTlv(final byte cla, final int tag) {
		super(cla, tag);
	}

	@Override public String toString() {
		String childrenToString;
		// A null or empty item list prints "none". Otherwise each child's text ends with a
		// newline, so the list closes with a newline before "]".
		if (this.items == null || this.items.size() <= 0) {
			childrenToString = "none";
		} else {
			final StringBuilder childrenToStringBuilder = new StringBuilder();
			for (final TlvObject child : this.items) {
				childrenToStringBuilder.append(child.toString()).append("\n");
			}
			childrenToString = childrenToStringBuilder.toString();
		}

		return "ConstructedTlv{" +
				getDescription() +
				", tagBytes=" + ByteHelper.toHexString(getTagBytes()) +
				(this.cacheSerialization != null ? ", cacheSerialization=" + ByteHelper.toHexString(this.cacheSerialization) : "") +
				", items=[" + childrenToString + "]" +
				'}';

	}

	/**
	 * Its text goes first inside the braces of toString.
	 */
	public abstract String getDescription();

}
