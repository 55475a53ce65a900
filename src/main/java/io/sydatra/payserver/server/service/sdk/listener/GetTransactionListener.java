/*
 * Delivers one lookup result: the reference, the transaction, and an MposError.
 */
package io.sydatra.payserver.server.service.sdk.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

public interface GetTransactionListener {

    void onCompleted(String transactionReference, Transaction transaction, MposError error);

}
