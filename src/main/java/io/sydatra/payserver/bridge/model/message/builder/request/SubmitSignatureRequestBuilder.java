/*
 * Builds a signature submission. The tags come from the constructor, then onReceipt or digital
 * picks the signature kind, and build hands the builder to MasterMessage.
 */
package io.sydatra.payserver.bridge.model.message.builder.request;

import io.sydatra.payserver.bridge.model.message.MasterMessage;
import io.sydatra.payserver.bridge.model.message.request.submitsignature.SignatureType;

/**
 *  Represents an interface to make the api more readable
 */
public class SubmitSignatureRequestBuilder {
    private String tag;
    private String referenceTag;
    private SignatureType type;
    private String data;

    /**
     * Leaves tag, referenceTag, type and data all null.
     */
    public SubmitSignatureRequestBuilder() {

    }

    public SubmitSignatureRequestBuilder(String tag, String referenceTag) {
        this.tag = tag;
        this.referenceTag = referenceTag;
    }

    /**
     * Clears data so that signature data from an earlier digital call does not remain; whichever
     * of onReceipt or digital runs last decides type and data.
     */
    public SubmitSignatureRequestBuilder onReceipt() {
        this.type = SignatureType.ON_RECEIPT;
        this.data = null;
        return this;
    }

    public SubmitSignatureRequestBuilder digital(String signatureData) {
        this.type = SignatureType.DIGITAL;
        this.data = signatureData;
        return this;
    }

    public MasterMessage build() {
        return new MasterMessage(this);
    }

    public String getTag() {
        return tag;
    }

    public SignatureType getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getReferenceTag() {
        return referenceTag;
    }
}
