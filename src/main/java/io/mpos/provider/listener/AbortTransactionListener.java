/*
 * Reports the outcome of an abort: success, or failure with its error.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;

public interface AbortTransactionListener extends MposListener {
    void onTransactionAbortSuccess();
    void onTransactionAbortFailure(MposError error);
}
