/*
 * Carries the outcome of a transaction abort and, when dispatched, calls exactly one callback on
 * the given AbortTransactionListener.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.InternalEvent;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AbortTransactionListener;

/**
 * A non-null error selects the failure callback. The no-argument constructor, or a null error,
 * reports success.
 */
public class AbortTransactionInternalEvent extends InternalEvent<AbortTransactionListener> {

    /**
     * Stays null unless the error constructor is used. Dispatch never changes it, so dispatching
     * twice makes the same call twice.
     */
    private MposError mposError;

    public AbortTransactionInternalEvent() {}

    public AbortTransactionInternalEvent(MposError mposError) {
        this.mposError = mposError;
    }

    @Override
    public void dispatch(AbortTransactionListener abortTransactionListener) {
        if (this.mposError != null) {
            abortTransactionListener.onTransactionAbortFailure(this.mposError);
        } else {
            abortTransactionListener.onTransactionAbortSuccess();
        }
    }
}
