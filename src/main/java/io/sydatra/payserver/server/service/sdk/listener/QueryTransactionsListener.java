/*
 * Delivers a transaction query result as a list together with an MposError.
 */
package io.sydatra.payserver.server.service.sdk.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

import java.util.List;

public interface QueryTransactionsListener {

    void onCompleted(List<Transaction> transactions, MposError error);

}
