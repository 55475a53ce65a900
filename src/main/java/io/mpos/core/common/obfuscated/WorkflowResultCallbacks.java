/*
 * Reports a workflow's outcome: approved, pending, declined with a status details code, or an
 * MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public interface WorkflowResultCallbacks {
    void onApproved();

    void onPending();

    void onDeclined(TransactionStatusDetailsCodes statusDetailsCode);

    void onError(MposError error);
}
