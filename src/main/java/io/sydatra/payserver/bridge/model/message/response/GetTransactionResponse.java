/*
 * Response pairing a TransactionData with an MposErrorData. Each is a separate field set on its
 * own, so nothing here stops both, either or neither from being present.
 */
package io.sydatra.payserver.bridge.model.message.response;

import io.sydatra.payserver.bridge.model.message.transaction.MposErrorData;
import io.sydatra.payserver.bridge.model.message.transaction.TransactionData;

public class GetTransactionResponse {

    public TransactionData getTransaction() {
        return transaction;
    }

    public void setTransaction(TransactionData transaction) {
        this.transaction = transaction;
    }

    public MposErrorData getError() {
        return error;
    }

    public void setError(MposErrorData error) {
        this.error = error;
    }

    private TransactionData transaction;
    private MposErrorData error;
}
