package io.sydatra.payserver.bridge.model.message.response;

/**
 * Server information sent with the login response; set only when a location is configured.
 */
public class LoginMerchantResponseInformation {

    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "LoginMerchantResponseInformation{" +
                "location='" + location + '\'' +
                '}';
    }
}
