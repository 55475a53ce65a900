/*
 * Value object holding challenge data as Base64 text together with a key serial number. Equality,
 * hashing and text output use both fields, and either field may be null.
 */
package io.mpos.shared.accessories;

import io.mpos.shared.helper.Helper;

/**
 * Holds the data and key serial number of an authentication challenge.
 */
public class AuthenticationChallenge {

    /**
     * Challenge data encoded as Base64 string.
     */
    String mData;

    /**
     * Key serial number.
     */
    String mKSN;

    public AuthenticationChallenge() {
    }

    public AuthenticationChallenge(String data, String ksn) {
        mData = data;
        mKSN = ksn;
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
     * The encoded text is trimmed of surrounding whitespace, such as a line terminator, so stored
     * data is plain Base64 and compares cleanly in equals.
     */
    public void setAndEncodeData(byte[] data) {
        mData = Helper.encodeBase64(data).trim();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuthenticationChallenge)) return false;

        AuthenticationChallenge challenge = (AuthenticationChallenge) o;

        // Each field is compared with null-safe equality, so two challenges created with the empty
        // constructor are equal.
        if (mData != null ? !mData.equals(challenge.mData) : challenge.mData != null)
            return false;
        if (mKSN != null ? !mKSN.equals(challenge.mKSN) : challenge.mKSN != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines both field hashes with the usual 31 multiplier, with null counting as 0,
        // consistent with equals.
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
