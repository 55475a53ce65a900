/*
 * Value object pairing challenge data with a KSN string, both optional; equality and hash cover
 * both fields, with null allowed in either.
 */
package io.mpos.shared.accessories;

import io.mpos.shared.helper.Helper;

public class AuthenticationChallenge {

	String mData;
	String mKSN;

	public AuthenticationChallenge() {
	}

	public AuthenticationChallenge(String data, String ksn) {
		this.mData = data;
		this.mKSN = ksn;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mData = data;
	}

	public String getKsn() {
		return mKSN;
	}

	public void setKsn(String ksn) {
		mKSN = ksn;
	}

	/**
	 * Stores the Base64 text of the bytes with surrounding whitespace trimmed, replacing any
	 * earlier data; the KSN is left as it is.
	 */
	public void setAndEncodeData(byte[] data) {
		this.mData = Helper.encodeBase64(data).trim();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof AuthenticationChallenge)) return false;

		AuthenticationChallenge that = (AuthenticationChallenge) o;

		if (mData != null ? !mData.equals(that.mData) : that.mData != null) return false;
		if (mKSN != null ? !mKSN.equals(that.mKSN) : that.mKSN != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Null fields count as 0, matching equals, so two challenges with both fields null are
		// equal and share a hash.
		int result = mData != null ? mData.hashCode() : 0;
		result = 31 * result + (mKSN != null ? mKSN.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "AuthenticationChallenge{" +
				"mData='" + mData + '\'' +
				", mKSN='" + mKSN + '\'' +
				'}';
	}
}
