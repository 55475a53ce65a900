/*
 * Holds the outcome of sending a customer receipt for one transaction and passes it to a
 * SendCustomerReceiptListener when dispatched.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.SendCustomerReceiptListener;

/**
 * A non-null error selects the failure callback; otherwise success is reported. Both pass the same
 * transaction identifier.
 */
public class SendCustomerReceiptInternalEvent extends InternalEvent<SendCustomerReceiptListener> {

    /**
     * Both fields are package-private, so classes in this package can read or reassign them before
     * dispatch.
     */
    MposError mError;
    String mTransactionIdentifier;

    /**
     * This is the only constructor. Callers pass a null error to report success, and the
     * identifier is forwarded as given, even when null.
     */
    public SendCustomerReceiptInternalEvent(String transactionIdentifier, MposError error) {
        this.mTransactionIdentifier = transactionIdentifier;
        this.mError = error;
    }

    @Override
    public void dispatch(SendCustomerReceiptListener sendCustomerReceiptListener) {
        if (this.mError != null) {
            sendCustomerReceiptListener.onCustomerReceiptSendFailure(this.mTransactionIdentifier, this.mError);
        } else {
            sendCustomerReceiptListener.onCustomerReceiptSendSuccess(this.mTransactionIdentifier);
        }
    }


}
