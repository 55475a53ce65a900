/*
 * Runs payment operations against local storage instead of a live backend. Each public method
 * wraps one operation object (execute, finalize, void, refund, register or metrics sending) in a
 * Callable, starts it with a bolts background Task, and adapts that object's
 * SuccessFailureListener callbacks to the listener type the caller passed. The collaborators given
 * to the constructor are shared by every call. Transaction operations fetch the transaction
 * storage from the storage manager on each call, while metrics sending fetches the metrics
 * storage. A continuation on each task turns a thrown exception or a cancellation into a
 * DefaultMposError failure on the same listener.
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
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.util.SuccessFailureListener;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

public class OfflineTransactionProcessorImpl implements OfflineTransactionProcessor {

    /**
     * Read only by the execute and register paths.
     */
    private final Configuration configuration;
    private final LegacyOfflineStorageManager storage;
    /**
     * Passed to each operation that touches stored transactions (execute, finalize, void, refund),
     * but not to registration or metrics sending.
     */
    private final ReceiptGenerator transactionHelper;
    /**
     * Only the execute path uses the provider mode.
     */
    private final ProviderMode providerMode;
    /**
     * Only the metrics sender uses the profiler.
     */
    private final Profiler profiler;

    public OfflineTransactionProcessorImpl(final Configuration configuration, final LegacyOfflineStorageManager storage,
                                           final ReceiptGenerator transactionHelper, final ProviderMode providerMode, Profiler profiler) {
        this.configuration = configuration;
        this.storage = storage;
        this.transactionHelper = transactionHelper;
        this.providerMode = providerMode;
        this.profiler = profiler;
    }

    @Override
    public void executeTransaction(@NotNull BaseTransaction transaction, @NotNull Locale acceptedDeviceLanguage, @NotNull TransactionResultListener listener) {
        // Building the operation inside the Callable means it is both created and run on the
        // background thread, not on the caller's thread.
        Callable<Void> callable = () -> {
            // The storage is looked up when the task runs, not when the processor is built, so
            // each call uses whatever store the manager returns at that moment.
            new ExecuteOfflineTransaction(transaction, providerMode, configuration, storage.getTransactionStorage(), transactionHelper,
                new SuccessFailureListener() {
                    // This has no @Override and is not part of the listener contract; it is
                    // reached only through onSuccess below.
                    public void onTransaction(BaseTransaction entry) {
                        listener.success(entry);
                    }

                    @Override
                    public void onFailure(MposError error) {
                        listener.failure(transaction, error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The result must be a BaseTransaction, because any other type throws
                        // ClassCastException at this cast.
                        onTransaction((BaseTransaction) result);
                    }
                })
                .execute();

            // Void has no instances, so null is the only value the Callable can return.
            return null;
        };

        // Errors thrown by the background work are reported to the listener
        Task.callInBackground(callable).continueWith(task -> {
            // A normally completed task gets no callback here, because success or failure is left
            // to the operation's own listener. Only an exception from the callable (faulted) or a
            // cancellation reaches this branch.
            if (task.isCancelled() || task.isFaulted()) {
                listener.failure(transaction, new DefaultMposError(task.getError()));
            }

            return null;
        });
    }

    @Override
    public void finalizeTransaction(@NotNull BaseTransaction transaction, @NotNull Locale acceptedDeviceLanguage, @NotNull TransactionStatusListener listener) {
        Callable<Void> callable = () -> {
            // Finalizing is started with finalizeTransaction() rather than execute(), and it needs
            // neither the configuration nor the provider mode.
            new FinalizeOfflineTransaction(transaction, storage.getTransactionStorage(), transactionHelper,
                new SuccessFailureListener() {
                    public void onTransaction(BaseTransaction entry) {
                        listener.success(entry);
                    }

                    @Override
                    public void onFailure(MposError error) {
                        listener.failure(transaction, error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onTransaction((BaseTransaction) result);
                    }
                }).finalizeTransaction();

            return null;
        };

        Task.callInBackground(callable).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                listener.failure(transaction, new DefaultMposError(task.getError()));
            }

            return null;
        });
    }

    @Override
    public void voidTransaction(@NotNull BaseTransaction transaction, @NotNull Locale acceptedDeviceLanguage, @NotNull TransactionFailureCallback listener) {
        Callable<Void> callable = () -> {
            new VoidOfflineService(transaction, storage.getTransactionStorage(), transactionHelper,
                new SuccessFailureListener() {
                    public void onTransaction(BaseTransaction entry) {
                        listener.success(entry);
                    }

                    @Override
                    public void onFailure(MposError error) {
                        listener.failure(transaction, error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onTransaction((BaseTransaction) result);
                    }
                }).execute();

            return null;
        };
        Task.callInBackground(callable).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                listener.failure(transaction, new DefaultMposError(task.getError()));
            }

            return null;
        });
    }

    @Override
    public void refundTransactionV21(@NotNull TransactionParameters transactionParameters, @NotNull Locale acceptedDeviceLanguage, @NotNull TransactionCompletionCallback listener) {
        Callable<Void> callable = () -> {
            // A refund starts from TransactionParameters rather than an existing transaction, so
            // both failure paths report only the error, with no transaction.
            new RefundOfflineService(transactionParameters, storage.getTransactionStorage(), transactionHelper,
                new SuccessFailureListener() {
                    public void onTransaction(BaseTransaction entry) {
                        listener.success(entry);
                    }

                    @Override
                    public void onFailure(MposError error) {
                        listener.failure(error);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        onTransaction((BaseTransaction) result);
                    }
                }).execute();

            return null;
        };

        Task.callInBackground(callable).continueWith(task -> {
           if (task.isCancelled() || task.isFaulted()) {
               listener.failure(new DefaultMposError(task.getError()));
           }

           return null;
        });
    }

    @Override
    public void registerTransaction(@NotNull TransactionParameters transactionParameters, @NotNull AccessoryDetails accessoryDetails, @NotNull TransactionCapabilitiesCallback listener) {
        Callable<Void> callable = () -> {
            // Registration needs only the parameters and the configuration; it has no storage or
            // receipt generator.
            new RegisterOfflineService(transactionParameters, configuration,
                new SuccessFailureListener() {
                public void onTransaction(BaseTransaction entry) {
                    // Success always reports capabilities built with false.
                    listener.success(entry, new AdditionalAccessoryCapabilities(false));
                }

                @Override
                public void onFailure(MposError error) {
                    listener.failure(error);
                }

                @Override
                public void onSuccess(Object result) {
                    onTransaction((BaseTransaction) result);
                }
            }).execute();
            return null;
        };

        Task.callInBackground(callable).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                listener.failure(new DefaultMposError(task.getError()));
            }

            return null;
        });
    }

    @Override
    public void sendTransactionMetrics(@NotNull GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
        Callable<Void> callable = () -> {
            new OfflineMetricsSender(profiler, storage.getMetricsStorage(), new SuccessFailureListener() {
                // Success is reported with a null result, and whatever value onSuccess received is
                // dropped.
                public void onCompleted() {
                    // The qualified this is needed because a plain this inside the anonymous class
                    // would be the listener, not the processor.
                    listener.onOperationSuccess(OfflineTransactionProcessorImpl.this, null);
                }

                @Override
                public void onFailure(MposError error) {
                    listener.onOperationFailure(OfflineTransactionProcessorImpl.this, error);
                }

                @Override
                public void onSuccess(Object result) {
                    onCompleted();
                }
            }).execute();
            return null;
        };

        Task.callInBackground(callable).continueWith(task -> {
            if (task.isCancelled() || task.isFaulted()) {
                // Inside a lambda, a plain this already refers to the processor, so no qualifier
                // is needed here.
                listener.onOperationFailure(this, new DefaultMposError(task.getError()));
            }

            return null;
        });
    }
}
