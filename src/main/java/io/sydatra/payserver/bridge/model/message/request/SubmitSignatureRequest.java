package io.sydatra.payserver.bridge.model.message.request;

import io.sydatra.payserver.bridge.model.message.request.submitsignature.SignatureType;

import javax.validation.constraints.NotNull;

/**
 * A signature for the transaction named by the message's referenceTag. For DIGITAL signatures the
 * data is the Base64-encoded signature image; ON_RECEIPT carries no data.
 */
public class SubmitSignatureRequest {

    @NotNull
    private SignatureType type;
    private String data;

    public SignatureType getType() {
        return type;
    }

    public void setType(SignatureType type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Only the length of the signature data is printed.
        return "SubmitSignatureRequest{" +
                "type=" + type +
                ", data=" + (data != null ? data.length() + " characters" : null) +
                '}';
    }
}
