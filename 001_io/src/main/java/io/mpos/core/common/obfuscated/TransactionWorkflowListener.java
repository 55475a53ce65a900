package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * Receives status updates and the final outcome of a transaction workflow.
 */
public interface TransactionWorkflowListener {

    void onCancel();

    void onComplete();

    void onStatus(TransactionStatusDetailsCodes status);

    void onError(MposError error);

}
