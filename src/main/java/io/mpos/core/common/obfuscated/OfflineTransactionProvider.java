/*
 * Answers transaction detail and listing requests from the legacy offline storage's transaction
 * store, reporting each result through the caller's listener. Each request runs on a Bolts
 * background task, where a ResultCallback casts the service's untyped result to the expected type
 * and forwards success or failure. A continuation on that task reports a cancelled or faulted task
 * as a failure. Updating a transaction is rejected with an exception.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

@SuppressWarnings("deprecation")
public class OfflineTransactionProvider extends TransactionOperations {

    private final LegacyOfflineStorageManager offlineStorage;
    /**
     * Handed to every offline service together with the transaction storage.
     */
    private final ReceiptProvider transactionService;

    public OfflineTransactionProvider(Provider provider, LegacyOfflineStorageManager offlineStorage, ReceiptProvider transactionService) {
        super(provider);
        this.offlineStorage = offlineStorage;
        this.transactionService = transactionService;
    }

    @Override
    public void getTransactionDetails(final String transactionId, String receiptTypes, final TransactionWithCapabilitiesListener listener) {
        Task.callInBackground(() -> {
            final ResultCallback callback = new ResultCallback() {
                public void handleSuccess(final Transaction result) {
                    // Every detail result is reported with accessory capabilities built from
                    // false.
                    listener.success(transactionId, result, new AdditionalAccessoryCapabilities(false));
                }

                @Override
                public void onFailure(MposError error) {
                    listener.failure(transactionId, error);
                }

                @Override
                public void onSuccess(Object result) {
                    // The service hands back an Object, so it must be a Transaction here or the
                    // cast throws.
                    handleSuccess((Transaction) result);
                }
            };
            // The service is both built and executed inside the background lambda, so an exception
            // thrown here faults the task and is reported by the continuation below.
            new GetOfflineTransactionService(transactionId, offlineStorage.getTransactionStorage(), transactionService, callback).execute();

            return null;
        }).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                // The task's exception is wrapped so the listener always receives an MposError.
                DefaultMposError error = new DefaultMposError(task.getError());
                listener.failure(transactionId, error);
            }
            return null;
        });
    }

    @Override
    public void listTransactions(final FilterParameters filterParameters, final boolean detailed, final int offset, final int limit, final FilteredTransactionsListener listener) {
        Task.callInBackground(() -> {
            final ResultCallback callback = new ResultCallback() {
                public void handleSuccess(final List<Transaction> result) {
                    listener.success(filterParameters, detailed, offset, limit, result);
                }

                @Override
                public void onFailure(MposError error) {
                    listener.failure(filterParameters, detailed, offset, limit, error);
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(Object result) {
                    // The raw List cast is unchecked; elements are assumed to be Transaction
                    // objects.
                    handleSuccess((List) result);
                }
            };

            // Only offset, limit and detailed reach the service; filterParameters is just echoed
            // back to the listener.
            new GetOfflineTransactionsService(offlineStorage.getTransactionStorage(), offset, limit, detailed, transactionService, callback).execute();

            return null;
        }).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                listener.failure(filterParameters, detailed, offset, limit, error);
            }
            return null;
        });
    }

    @Override
    public void updateTransaction(String transactionId, String mobileReceiptPayload, StringResultListener listener) {
        // Throws on every call whatever the arguments, and the listener is never invoked.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not supported in the offline mode");
    }
}
