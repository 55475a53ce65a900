/*
 * Wraps the application chosen at an application-selection prompt as a transaction action
 * response. The value is stored as passed, may be null, and can be replaced through the setter.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class TransactionActionApplicationSelectionResponse extends TransactionActionResponse {
    /**
     * Package-private, so classes in this package can read it directly.
     */
    ApplicationInformation mApplicationInformation;

    public TransactionActionApplicationSelectionResponse(ApplicationInformation applicationInformation) {
        mApplicationInformation = applicationInformation;
    }

    public ApplicationInformation getApplicationInformation() {
        return mApplicationInformation;
    }

    public void setApplicationInformation(ApplicationInformation applicationInformation) {
        this.mApplicationInformation = applicationInformation;
    }
}
