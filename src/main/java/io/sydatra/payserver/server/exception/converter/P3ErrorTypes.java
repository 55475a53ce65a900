/*
 * Maps each error category to the type string that the exception converter writes into a reply's
 * error object.
 */
package io.sydatra.payserver.server.exception.converter;

public enum P3ErrorTypes {
    GENERIC_EXCEPTION("PAYSERVER_EXCEPTION"),
    MESSAGE_VALIDATION("PAYSERVER_MESSAGE_VALIDATION"),
    MESSAGE_PROCESSING("PAYSERVER_MESSAGE_PROCESSING")
    ;

    private String type;

    P3ErrorTypes(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
