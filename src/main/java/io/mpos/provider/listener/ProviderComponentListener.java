package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

/**
 * Receives the state changes of accessories and transactions and the texts to show while a
 * transaction runs.
 */
public interface ProviderComponentListener extends MposListener {

    void onAccessoryStateChange(Accessory accessory, AccessoryState accessoryState);

    void onTransactionStateChange(Transaction transaction, TransactionState transactionState, boolean canBeAborted);

    void onDisplayUpdate(String[] text, DisplayUpdateType displayUpdateType, DisplayUpdateSupport displayUpdateSupport);
}
