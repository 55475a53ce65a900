/*
 * Implements every ProviderComponentListener callback as an empty body: accessory state changes,
 * transaction state changes and display updates are all received and ignored. A subclass can
 * therefore override only the callbacks it needs.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

public class DefaultProviderComponentListener implements ProviderComponentListener {
    @Override
    public void onAccessoryStateChange(Accessory accessory, AccessoryState accessoryState) { }

    @Override
    public void onTransactionStateChange(Transaction transaction, TransactionState transactionState, boolean byUser) { }

    @Override
    public void onDisplayUpdate(String[] stringResourceIdentifiers, DisplayUpdateType displayUpdateType, DisplayUpdateSupport displayUpdateSupport) { }
}
