package io.sydatra.payserver.bridge.model.message.transaction;

/**
 * The shopper of a transaction as carried in a message; both fields may be null.
 */
public class ShopperDetailsData {

    private String identifier;
    private String email;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "ShopperDetailsData{" +
                "identifier='" + identifier + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
