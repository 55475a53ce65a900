/*
 * Listener for a transaction workflow reporting credit or debit selection, a void with its status
 * details, or an error.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public interface TransactionWorkflowListener {

    void onCreditSelected();

    void onDebitSelected();

    void onVoid(TransactionStatusDetailsCodes status);

    void onError(MposError error);

}
