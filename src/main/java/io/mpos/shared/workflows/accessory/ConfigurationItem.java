/*
 * Holds four final strings, a name, version, hash and signature, describing one configuration
 * item, with value-style equality, hashing and a text form that prints all four.
 */
package io.mpos.shared.workflows.accessory;

public class ConfigurationItem {

	private final String mName;
	private final String mVersion;
	private final String mHash;
	private final String mSignature;
	
	public String getName() {
		return this.mName;
	}
	public String getVersion() {
		return this.mVersion;
	}
	public String getHash() {
		return this.mHash;
	}
	public String getSignature() {
		return this.mSignature;
	}

	public ConfigurationItem(final String name, final String version, final String hash, final String signature) {
		this.mName = name;
		this.mVersion = version;
		this.mHash = hash;
		this.mSignature = signature;
	}

	@Override
	public String toString() {
		return "ConfigurationItem{" + "mName=" + mName + ", mVersion=" + mVersion + ", mHash=" + mHash + ", mSignature=" + mSignature + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof ConfigurationItem)) {
			return false;
		}
		// A field that is null on this object is skipped, so it matches any value the other item
		// holds there; each non-null field must be equal.
		if ((mName != null) && !mName.equals(((ConfigurationItem) o).mName)) {
			return false;
		}
		if ((mVersion != null) && !mVersion.equals(((ConfigurationItem) o).mVersion)) {
			return false;
		}
		if ((mHash != null) && !mHash.equals(((ConfigurationItem) o).mHash)) {
			return false;
		}
		if ((mSignature != null) && !mSignature.equals(((ConfigurationItem) o).mSignature)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Seed 5 and multiplier 89 fold in name, version, signature and hash in that order, with
		// null counting as 0; with all four null the result is 5 times 89 to the fourth,
		// 313711205.
		int hash = 5;
		hash = (89 * hash) + ((mName != null) ? mName.hashCode() : 0);
		hash = (89 * hash) + ((mVersion != null) ? mVersion.hashCode() : 0);
		hash = (89 * hash) + ((mSignature != null) ? mSignature.hashCode() : 0);
		hash = (89 * hash) + ((mHash != null) ? mHash.hashCode() : 0);
		return hash;
	}

}
