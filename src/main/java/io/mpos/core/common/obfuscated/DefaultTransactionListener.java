package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * Base listener with empty hooks, so subclasses override only the events they need.
 */
public class DefaultTransactionListener {

    public void onSuccess(){

    }

    public void onPending(){

    }

    public void onApproved() {

    }

    public void onReplaced(DefaultTransaction previousTransaction, DefaultTransaction newTransaction) {

    }

    public void onDeclined() {

    }

    public void onUnableToGoOnline(MposError error) {

    }

    public void onCancelled() {

    }

    public void onPinBypass() {

    }

    public void onFailure(MposError error) {

    }

    /**
     * Unlike the other hooks, this one is not silent: if not overridden, an unhandled online PIN
     * request becomes an UNKNOWN error through onFailure.
     */
    public void onOnlinePinRequest(DefaultTransaction transaction) {
        onFailure(new DefaultMposError(ErrorType.UNKNOWN, "Request for online PIN was not handled"));
    }

}
