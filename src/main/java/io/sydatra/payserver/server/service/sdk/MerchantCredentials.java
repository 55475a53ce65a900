/*
 * Holds a merchant identifier and secret as a mutable value whose equality and hash code depend on
 * both fields, treating two nulls as equal.
 */
package io.sydatra.payserver.server.service.sdk;

public class MerchantCredentials {
    private String merchantIdentifier;
    private String merchantSecret;

    public MerchantCredentials(String identifier, String secret) {
        this.merchantIdentifier = identifier;
        this.merchantSecret = secret;
    }

    public String getMerchantIdentifier() {
        return merchantIdentifier;
    }

    /**
     * Both setters change fields used by hashCode, so changing a credential already stored as a
     * hash key makes it unfindable.
     */
    public void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    public String getMerchantSecret() {
        return merchantSecret;
    }

    public void setMerchantSecret(String merchantSecret) {
        this.merchantSecret = merchantSecret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        MerchantCredentials that = (MerchantCredentials) o;

        if (merchantIdentifier != null ? !merchantIdentifier.equals(that.merchantIdentifier) : that.merchantIdentifier != null)
            return false;
        return merchantSecret != null ? merchantSecret.equals(that.merchantSecret) : that.merchantSecret == null;

    }

    @Override
    public int hashCode() {
        int result = merchantIdentifier != null ? merchantIdentifier.hashCode() : 0;
        // For example, a null identifier contributes 0, so the result is just the secret's hash
        // code.
        result = 31 * result + (merchantSecret != null ? merchantSecret.hashCode() : 0);
        return result;
    }
}
