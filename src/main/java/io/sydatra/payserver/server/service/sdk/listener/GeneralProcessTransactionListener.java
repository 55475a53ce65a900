/*
 * Receives transaction updates through onStatusChanged, which also says whether cancelling is
 * possible now, and the end state through onCompleted.
 */
package io.sydatra.payserver.server.service.sdk.listener;

import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactions.Transaction;

public interface GeneralProcessTransactionListener {

    void onStatusChanged(Transaction transaction, TransactionProcessDetails details, boolean canCancel);

    void onCompleted(Transaction transaction, TransactionProcessDetails details);

}
