/*
 * Base for provider component listeners: a subclass overrides only the accessory-state,
 * transaction-state or display-update callbacks it needs and inherits empty bodies for the rest.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.transactions.TransactionState;

/**
 * Default implementation of the {@link ProviderComponentListener}.
 *
 * Implements all methods as NOPs
 */
public class DefaultProviderComponentListener implements ProviderComponentListener {
    @Override
    public void onAccessoryStateChange(Accessory accessory, AccessoryState state) {
    }

    /**
     * canBeAborted is received and dropped here; an overriding subclass decides what to do with
     * it.
     */
    @Override
    public void onTransactionStateChange(BaseTransaction transaction, TransactionState state, boolean canBeAborted) {
    }

    @Override
    public void onDisplayUpdate(String[] text, DisplayUpdateType type, DisplayUpdateSupport support) {
    }
}
