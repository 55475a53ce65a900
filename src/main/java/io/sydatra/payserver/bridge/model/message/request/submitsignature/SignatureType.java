package io.sydatra.payserver.bridge.model.message.request.submitsignature;

/**
 * Where the customer's signature was captured; see each constant.
 */
public enum SignatureType {

    /**
     * Signature which is provided on the receipt paper.
     */
    ON_RECEIPT,

    /**
     * Digital signature from some digital means, i.e. a touch screen.
     */
    DIGITAL
}
