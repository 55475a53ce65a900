/*
 * Holds a shopper's email and identifier, set through setters or copied from another
 * ShopperDetails.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.ShopperDetails;

public class DefaultShopperDetails implements ShopperDetails {

    private String mEmail;
    private String mIdentifier;

    public DefaultShopperDetails() {
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setIdentifier(String mIdentifier) {
        this.mIdentifier = mIdentifier;
    }

    /**
     * Overwrites both fields, null values included, so a source without an email clears the email
     * here. A null source throws NullPointerException.
     */
    public void mergeWithShopperDetails(ShopperDetails shopperDetails) {
        this.mEmail = shopperDetails.getEmail();
        this.mIdentifier = shopperDetails.getIdentifier();
    }

    @Override
    public String toString() {
        return "DefaultShopperDetails{" +
                "mIdentifier='" + mIdentifier + '\'' +
                ", mEmail='" + mEmail + '\'' +
                '}';
    }
}
