/*
 * Runs offline transaction operations so that each public method returns at once and reports its
 * outcome later through a listener. Each method starts a bolts background task, builds an
 * anonymous ResultCallback that turns the untyped result into the shape its listener expects, and
 * hands that callback to an offline service. A continuation on the same task catches cancellation
 * or any exception thrown inside it and reports a DefaultMposError through the same listener. The
 * five final fields are set once in the constructor and shared by all operations, and the code
 * here imposes no order between calls.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.MposError;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.OfflineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Offline implementation of the transaction processor. Every operation returns at once, runs on a
 * bolts background task against offline storage, and reports its outcome only through the listener
 * passed in.
 */
@SuppressWarnings("deprecation")
public class OfflineTransactionProcessorImpl implements OfflineTransactionProcessor {

    /**
     * Read only by registerTransaction; the other operations work against offline storage instead.
     */
    private final Configuration configuration;
    /**
     * Each operation fetches its storage inside the background task: transaction storage for
     * execute, finalize, void and refund, and metrics storage for sendTransactionMetrics.
     */
    private final LegacyOfflineStorageManager offlineStorage;
    /**
     * Passed to the execute, finalize, void and refund services; registration and metrics never
     * use it.
     */
    private final ReceiptProvider transactionService;
    private final ProviderMode providerMode;
    /**
     * Used only when storing metrics.
     */
    private final Profiler profiler;

    /**
     * Stores the references as given, with no checks. A null storage manager would surface only
     * when a background task calls it, so the fault would reach the caller through the listener
     * rather than from this constructor.
     */
    public OfflineTransactionProcessorImpl(Configuration configuration,
                                           LegacyOfflineStorageManager offlineStorage,
                                           ReceiptProvider transactionService,
                                           ProviderMode providerMode,
                                           Profiler profiler) {
        this.configuration = configuration;
        this.offlineStorage = offlineStorage;
        this.transactionService = transactionService;
        this.providerMode = providerMode;
        this.profiler = profiler;
    }

    @Override
    public void executeTransaction(@NotNull final Transaction transaction, @NotNull Locale locale, @NotNull final TransactionStatusListener listener){
        // callInBackground returns immediately, so this method returns before the listener is
        // called, and the listener is later called from a background thread.
        Task.callInBackground(() -> {

            // Adapts the untyped ResultCallback to the listener. The cast in onSuccess assumes the
            // executor delivers a Transaction; any other result type raises a ClassCastException
            // at that point.
            ResultCallback callback = new ResultCallback() {
                public void handleSuccess(final Transaction result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onFailure(MposError error) {
                    // Failures are reported against the transaction that was passed in, because
                    // the error carries no transaction.
                    listener.onFailure(transaction, error);
                }

                @Override
                public void onSuccess(Object result) {
                    handleSuccess((Transaction) result);
                }
            };

            // This runs inside the background task. An exception thrown while fetching storage,
            // constructing the executor or executing faults the task and is reported by the
            // continuation below instead of the callback.
            new OfflineTransactionExecutor(transaction,providerMode,offlineStorage.getTransactionStorage(),transactionService,callback).execute();
            return null;
        }).continueWith(task -> {
            // Only a cancelled or faulted task reaches the listener here. A normal completion
            // returns null and leaves reporting to the callback. The task error is wrapped so the
            // listener always receives an MposError.
            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                listener.onFailure(transaction, error);
            }
            return null;
        });
    }

    /**
     * Follows the same pattern as executeTransaction, but its listener is a
     * TransactionUpdateListener and the work goes to FinalizeOfflineService.
     */
    @Override
    public void finalizeTransaction(@NotNull final Transaction transaction, @NotNull Locale locale, @NotNull final TransactionUpdateListener listener){
        Task.callInBackground(() -> {
            ResultCallback callback = new ResultCallback() {
                public void handleSuccess(final Transaction result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onFailure(MposError error) {
                    listener.onFailure(transaction, error);
                }

                @Override
                public void onSuccess(Object result) {
                    // Same cast as in executeTransaction; a non-Transaction result would raise a
                    // ClassCastException here.
                    handleSuccess((Transaction) result);
                }
            };
            // Unlike the executor, the finalize service is built without the provider mode.
            new FinalizeOfflineService(transaction,offlineStorage.getTransactionStorage(),transactionService,callback).execute();
            return null;
        }).continueWith(task -> {
            // Only cancellation or a thrown exception reaches this branch, such as one from
            // getTransactionStorage or from the service. A normal return leaves reporting to the
            // callback.
            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                listener.onFailure(transaction, error);
            }
            return null;
        });
    }

    /**
     * Same pattern, but its listener exposes success and failure instead of onSuccess and
     * onFailure, and the service is started with voidTransaction.
     */
    @Override
    public void voidTransaction(@NotNull final Transaction transaction, @NotNull Locale locale, @NotNull final TransactionFailureListener listener){
        Task.callInBackground(() -> {
            ResultCallback callback = new ResultCallback() {
                public void handleSuccess(final Transaction result) {
                    listener.success(result);
                }

                @Override
                public void onFailure(MposError error) {
                    listener.failure(transaction, error);
                }

                @Override
                public void onSuccess(Object result) {
                    handleSuccess((Transaction) result);
                }
            };
            // The call blocks the background task until voidTransaction returns; the task then
            // completes with null.
            new VoidOfflineService(transaction,offlineStorage.getTransactionStorage(),transactionService,callback).voidTransaction();
            return null;
        }).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                listener.failure(transaction, error);
            }
            return null;
        });
    }

    /**
     * Refund starts from parameters rather than an existing Transaction, so both failure paths
     * pass only the error and no transaction to the listener.
     */
    @Override
    public void refundTransactionV21(@NotNull final TransactionParameters transactionParameters, @NotNull Locale locale, @NotNull final TransactionListener3 listener){
        Task.callInBackground(() -> {
            ResultCallback callback = new ResultCallback() {
                public void handleSuccess(final Transaction transaction) {
                    listener.success(transaction);
                }

                @Override
                public void onFailure(MposError error) {
                    // The listener's failure takes only the error, so this path never supplies a
                    // transaction.
                    listener.failure(error);
                }

                @Override
                public void onSuccess(Object result) {
                    handleSuccess((Transaction) result);
                }
            };
            // The refund service receives the parameters and builds its result itself; the
            // Transaction given to success comes from the callback result.
            new RefundOfflineService(transactionParameters,offlineStorage.getTransactionStorage(),transactionService,callback).execute();
            return null;
        }).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                listener.failure(error);
            }
            return null;
        });
    }

    /**
     * Registration reports through a TransactionCapabilitiesListener; on success it also passes an
     * AdditionalAccessoryCapabilities object.
     */
    @Override
    public void registerTransaction(@NotNull final TransactionParameters parameters, @NotNull final AccessoryDetails accessoryDetails, @NotNull final TransactionCapabilitiesListener listener) {
        Task.callInBackground(() -> {
            ResultCallback callback = new ResultCallback() {
                public void handleSuccess(final Transaction transaction) {
                    listener.success(transaction, new AdditionalAccessoryCapabilities(false));//capabilities are not known
                }

                @Override
                public void onFailure(MposError error) {
                    listener.failure(error);
                }

                @Override
                public void onSuccess(Object result) {
                    handleSuccess((Transaction) result);
                }
            };
            // Registration works from the configuration instead of offline storage and is started
            // with registerTransaction rather than execute.
            new RegisterOfflineService(parameters, this.configuration, callback).registerTransaction();
            return null;
        }).continueWith(task -> {
            // Any fault, including one thrown while constructing RegisterOfflineService, is
            // reported through failure with the wrapped task error.
            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                listener.failure(error);
            }
            return null;
        });
    }

    /**
     *
     * @param listener to retrieve outcome
     */
    @Override
    public void sendTransactionMetrics(@NotNull final GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
        // Stores the profiler's data in metrics storage. For example, a successful store calls
        // onOperationSuccess(this processor, null), while a thrown exception calls
        // onOperationFailure with a wrapped error.
        Task.callInBackground(() -> {
            ResultCallback callback = new ResultCallback() {
                public void handleSuccess() {
                    // The outer instance is passed explicitly because a plain this here would
                    // refer to the anonymous callback, not the processor.
                    listener.onOperationSuccess(OfflineTransactionProcessorImpl.this,null);
                }

                @Override
                public void onFailure(MposError error) {
                    listener.onOperationFailure(OfflineTransactionProcessorImpl.this,error);
                }

                @Override
                public void onSuccess(Object result) {
                    // The result object is ignored, since the listener's success value is typed
                    // Void and is always given null.
                    handleSuccess();
                }
            };
            // storeMetrics is the service's entry point; it is handed the metrics storage rather
            // than the transaction storage used elsewhere.
            new MetricsOfflineService(profiler,offlineStorage.getMetricsStorage(),callback).storeMetrics();
            return null;
        }).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                // Uses the same source object as the callback paths, so the listener can handle
                // both failure routes alike.
                listener.onOperationFailure(OfflineTransactionProcessorImpl.this, error);
            }
            // Returning null leaves the continuation's own task completed with a null result, and
            // no caller reads it.
            return null;
        });
    }
}
