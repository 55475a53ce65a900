/*
 * Tears down accessory connections without waiting on or reacting to their results. Both entry
 * points call disconnect with a listener that ignores the outcome and catch anything thrown, so
 * one failing accessory does not stop the loop over the rest. resetAndDisconnectAccessories first
 * asks each payment accessory to abort its running transaction, pauses, and only then disconnects.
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
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

import java.util.Set;

public final class HardResetter {
    private static final String TAG = "HardResetter";

    /**
     * Accessories that are not AbstractAccessory instances are skipped, since disconnect is
     * reached through that type.
     */
    public static void cancelConnectingToAccessories(final Set<Accessory> accessories) {
        Log.w(TAG, "Triggering method cancelConnectingToAccessories");
        for (final Accessory accessory : accessories) {
            if (accessory instanceof AbstractAccessory) {
                safelyDisconnectAccessory((AbstractAccessory) accessory);
            }
        }
    }

    public static void resetAndDisconnectAccessories(final ResourceHandler resourceHandler, final Set<Accessory> accessories) {
        Log.w(TAG, "Triggering method resetAndDisconnectAccessories");
        // Aborts are sent only when the resource handler reports a running transaction. Otherwise
        // the set goes straight to disconnect.
        if (resourceHandler.isAnyTransactionOngoing()) {
            for (final Accessory accessory : accessories) {
                if (accessory instanceof PaymentAccessory) {
                    // Looks up the transaction running on this accessory. An accessory with none
                    // is not aborted here and is only disconnected below.
                    DefaultTransaction ongoingTransaction = (DefaultTransaction) resourceHandler.getTransactionRunningOnAccessory(accessory);
                    if (ongoingTransaction != null) {
                        safelyAbortTransaction((PaymentAccessory) accessory, ongoingTransaction);
                    }
                }

            }

            try {
                // A 100 ms pause separates the abort requests from the disconnects. The abort
                // listeners ignore results, so nothing waits for an abort to finish.
                Thread.sleep(100);
            } catch (final Exception e) {
                Log.w(TAG, "Exception while hard resetting: resetAndDisconnectAccessories - sleep thread", e);
            }
        }

        // Every accessory in the set is disconnected here, whether or not a transaction was
        // aborted on it.
        for (final Accessory accessory : accessories) {
            safelyDisconnectAccessory((AbstractAccessory) accessory);
        }
    }

    private static void safelyDisconnectAccessory(final AbstractAccessory accessory) {
        try {
            accessory.disconnect(new SuccessFailureListener() {
                @Override
                public void onSuccess(Object additionalInfo) {
                    //NO-OP
                }

                @Override
                public void onFailure(MposError e) {
                    //NO-OP
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "Exception while safely disconnecting terminal", e);
        }
    }

    /**
     * Exceptions thrown while starting the abort are logged. Success or failure reported later is
     * dropped.
     */
    private static void safelyAbortTransaction(final PaymentAccessory accessory, final DefaultTransaction transaction) {
        try {
            accessory.getCardProcessingModule().abortTransaction(transaction, new CardProcessingAbortTransactionListener() {
                @Override
                public void success(PaymentAccessory accessory, Transaction transaction) {
                    //NO-OP
                }

                @Override
                public void failure(PaymentAccessory accessory, Transaction transaction, MposError error) {
                    //NO-OP
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "Exception while safely aborting transaction", e);
        }
    }
}
