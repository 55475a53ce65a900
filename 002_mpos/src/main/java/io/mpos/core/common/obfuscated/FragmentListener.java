package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * Every event has an empty default, so subclasses override only the outcomes they handle. Any
 * event that is not overridden is dropped silently.
 */
public class FragmentListener {

    public void onStarted() {
        // do nothing, implementing class can override this method
    }

    public void onPending() {
        // do nothing, implementing class can override this method
    }

    public void onApproved() {
        // do nothing, implementing class can override this method
    }

    public void onStateChanged(DefaultTransaction previousTransaction, DefaultTransaction currentTransaction) {
        // do nothing, implementing class can override this method
    }

    public void onDeclined() {
        // do nothing, implementing class can override this method
    }

    public void onUnableToGoOnline(MposError e) {
        // do nothing, implementing class can override this method
    }

    public void onCompleted() {
        // do nothing, implementing class can override this method
    }

    public void onAborted() {
        // do nothing, implementing class can override this method
    }

    public void onFailed(MposError error) {
        // do nothing, implementing class can override this method
    }

    /**
     * This is the only default with behaviour. An unhandled online PIN request becomes onFailed
     * with an UNKNOWN error, so a subclass that overrides only onFailed still sees it as a
     * failure.
     */
    public void onOnlinePinRequest(DefaultTransaction transaction) {
        // by default this is an error case!
        onFailed(new DefaultMposError(ErrorType.UNKNOWN, "Request for online PIN was not handled"));
    }

}
