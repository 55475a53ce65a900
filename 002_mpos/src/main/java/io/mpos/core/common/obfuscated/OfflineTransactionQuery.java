/*
 * Answers transaction lookups from local storage in two ways: it fetches one transaction with its
 * receipts by identifier, or it lists stored transactions a page at a time by skip, limit and sort
 * order. Both queries run on a bolts background task and adapt the operation's
 * SuccessFailureListener to the caller's callback. An exception or cancellation is reported as a
 * DefaultMposError failure. The remaining query throws immediately on the caller's thread.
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
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.util.SuccessFailureListener;
import io.mpos.transactionprovider.FilterParameters;

import java.util.List;
import java.util.concurrent.Callable;

public class OfflineTransactionQuery extends AbstractMockTransactionProvider {

    private final LegacyOfflineStorageManager storage;
    private final ReceiptGenerator transactionHelper;

    public OfflineTransactionQuery(Provider provider, LegacyOfflineStorageManager storage,
                                   final ReceiptGenerator transactionHelper) {
        super(provider);
        this.storage = storage;
        this.transactionHelper = transactionHelper;
    }

    @Override
    public void getTransaction(final String transactionIdentifier, String requestIdentifier, final AccessoryTransactionCallback callback) {
        Callable<Void> callable = () -> {
            new FetchTransactionReceipts(transactionIdentifier, storage.getTransactionStorage(), transactionHelper, new SuccessFailureListener() {
                public void onTransaction(BaseTransaction entry) {
                    // The identifier is echoed back with the entry, and capabilities are always
                    // built with false.
                    callback.success(transactionIdentifier, entry, new AdditionalAccessoryCapabilities(false));
                }

                @Override
                public void onFailure(MposError error) {
                    callback.failure(transactionIdentifier, error);
                }

                @Override
                public void onSuccess(Object result) {
                    onTransaction((BaseTransaction) result);
                }
            }).fetchReceipts();

            return null;
        };
        Task.callInBackground(callable).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                callback.failure(transactionIdentifier, new DefaultMposError(task.getError()));
            }

            return null;
        });
    }

    @Override
    public void listTransactions(final FilterParameters parameters, final boolean descending, final int skip, final int limit, final TransactionQueryCallback callback) {
        Callable<Void> callable = () -> {
            // The loader gets skip, limit and order unchanged. The filter parameters never reach
            // the loader; they are only echoed to the callback on success and on both failure
            // paths, along with skip, limit and order, so a reply can be matched to its request.
            new TransactionReceiptLoader(storage.getTransactionStorage(),
                skip,
                limit,
                descending,
                transactionHelper,
                new SuccessFailureListener() {
                    public void onTransactions(List<BaseTransaction> entries) {
                        callback.success(parameters, descending, skip, limit, entries);
                    }

                    @Override
                    public void onFailure(MposError error) {
                        callback.failure(parameters, descending, skip, limit, error);
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Object result) {
                        // Generic types are erased, so this cast only checks that the result is a
                        // List. A list holding other element types passes here and fails later,
                        // when an element is read as a BaseTransaction.
                        onTransactions((List<BaseTransaction>) result);
                    }
                }).load();

            return null;
        };
        Task.callInBackground(callable).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                callback.failure(parameters, descending, skip, limit, new DefaultMposError(task.getError()));
            }

            return null;
        });
    }

    @Override
    public void getTransactionsUnsupported(String transactionIdentifier, String requestIdentifier, StringResultCallback callback) {
        // The exception is thrown synchronously on the caller's thread, so the callback is never
        // invoked.
        throw new MposRuntimeException(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Not supported in the offline mode"));
    }
}
