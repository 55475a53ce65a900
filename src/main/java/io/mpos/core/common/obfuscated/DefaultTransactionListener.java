package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * Base listener with empty hooks, so subclasses override only the events they need.
 */
public class DefaultTransactionListener {

    public void onStart(){

    }

    public void onFinish(){

    }

    public void onCancel() {

    }

    public void onUpdate(DefaultTransaction previousTransaction, DefaultTransaction newTransaction) {

    }

    public void onComplete() {

    }

    public void onError(MposError error) {

    }

    public void onTimeout() {

    }

    public void onRetry() {

    }

    public void onWarning(MposError warning) {

    }

    /**
     * Unlike the other hooks, this one is not silent: if not overridden, an unhandled online PIN
     * request becomes an UNKNOWN warning through onWarning.
     */
    public void onOnlinePinRequest(DefaultTransaction transaction) {
        onWarning(new DefaultMposError(ErrorType.UNKNOWN, "Request for online PIN was not handled"));
    }

}
