/*
 * Reports whether the customer's identity was verified, as a transaction action response whose
 * flag can still change after construction.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class TransactionActionCustomerIdentificationResponse extends TransactionActionResponse {

    private boolean mVerified;

    public TransactionActionCustomerIdentificationResponse(boolean verified) {
        this.mVerified = verified;
    }

    public boolean isVerified() {
        return mVerified;
    }

    public void setVerified(boolean verified) {
        mVerified = verified;
    }
}
