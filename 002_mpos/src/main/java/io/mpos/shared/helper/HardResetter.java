/*
 * Force-disconnects accessories during a hard reset, first aborting any transaction still running
 * on a connected payment accessory. resetAndDisconnectAccessories asks the ResourceHandler whether
 * any transaction is ongoing. If so, it fires aborts, waits briefly, then disconnects every
 * connected accessory. cancelConnectingToAccessories only disconnects. The abort and disconnect
 * helpers pass listeners that ignore the result and catch and log any exception, so one failing
 * accessory does not stop the loop over the rest.
 */
package io.mpos.shared.helper;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.provider.ResourceHandler;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Set;

public final class HardResetter {
    private static final String TAG = "HardResetter";

    /**
     * Only AbstractAccessory instances can be disconnected here; any other Accessory
     * implementation in the set is skipped silently.
     */
    public static void cancelConnectingToAccessories(Set<Accessory> connectingToAccessories) {
        Log.w(TAG, "Triggering method cancelConnectingToAccessories");
        for (Accessory accessory : connectingToAccessories) {
            if (accessory instanceof AbstractAccessory) {
                safelyDisconnectAccessory((AbstractAccessory) accessory);
            }
        }
    }

    public static void resetAndDisconnectAccessories(ResourceHandler resourceHandler, Set<Accessory> connectedAccessories) {
        Log.w(TAG, "Triggering method resetAndDisconnectAccessories");
        // if we are in a transaction, abort it
        boolean isAnyTransactionOngoing = resourceHandler.isAnyTransactionOngoing();

        if (isAnyTransactionOngoing) {
            // abort all transactions
            for (Accessory accessoryConnectedAndInTransaction : connectedAccessories) {


                if (accessoryConnectedAndInTransaction instanceof PaymentAccessory) {
                    // Only payment accessories can carry a transaction here; a null result means
                    // nothing runs on this accessory, so no abort is sent and it is left to the
                    // disconnect step.
                    DefaultTransaction transactionRunningOnAccessory = (DefaultTransaction) resourceHandler.getTransactionRunningOnAccessory(accessoryConnectedAndInTransaction);
                    if (transactionRunningOnAccessory != null) {
                        safelyAbortTransaction((PaymentAccessory) accessoryConnectedAndInTransaction, transactionRunningOnAccessory);
                    }
                }
            }

            // give it some (100 ms) time to settle potential aborts
            try {
                // Aborts are fired without waiting for their listeners, so this fixed pause gives
                // them time to reach the accessory before the disconnects below; an interrupt is
                // only logged and the disconnects still run.
                Thread.sleep(100);
            } catch (Exception e) {
                Log.w(TAG, "Exception while hard resetting: resetAndDisconnectAccessories - sleep thread", e);
            }
        }

        // disconnect all accessories
        for (Accessory accessory : connectedAccessories) {
            // Runs whether or not a transaction was ongoing, and casts each accessory to
            // AbstractAccessory without the instanceof check used in
            // cancelConnectingToAccessories.
            safelyDisconnectAccessory((AbstractAccessory) accessory);
        }
    }

    private static void safelyDisconnectAccessory(AbstractAccessory accessory) {
        try {
            accessory.disconnect(new SuccessFailureListener() {
                @Override
                public void onSuccess(Object o) { }

                @Override
                public void onFailure(MposError mposError) {  }
            });
        } catch (Exception e) {
            Log.w(TAG, "Exception while safely disconnecting terminal", e);
        }
    }

    private static void safelyAbortTransaction(PaymentAccessory accessory, DefaultTransaction transaction) {
        try {
            accessory.getCardProcessingModule().abortTransaction(transaction, new CardProcessingAbortTransactionListener() {
                @Override
                public void success(PaymentAccessory paymentAccessory, BaseTransaction baseTransaction) { }

                @Override
                public void failure(PaymentAccessory paymentAccessory, BaseTransaction baseTransaction, MposError mposError) { }
            });
        } catch (Exception e) {
            Log.w(TAG, "Exception while safely aborting transaction", e);
        }
    }
}
