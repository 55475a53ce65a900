/*
 * Submits the stored transactions as one batch through the provider and reports the outcome. start
 * resets the profiler for the transaction-provider source, begins a measurement and hands a fixed
 * batch listener to the provider. That listener wraps the returned transactions and error in
 * BatchSubmitDetails, and the event dispatcher then delivers them to the process listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.listener.SubmitTransactionsBatchListener;
import io.mpos.transactionprovider.SubmitTransactionsBatchProcess;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessDetails;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessListener;

public class OfflineBatchSubmitProcess implements SubmitTransactionsBatchProcess {

    private final DefaultProvider provider;
    private final SubmitTransactionsBatchProcessListener listener;
    private final EventDispatcher eventDispatcher;
    private final Profiler profiler;

    /**
     * This field initializer runs before the constructor body, but it only calls notifyCompleted
     * later, when the provider answers and the dispatcher and listener are set.
     */
    private SubmitTransactionsBatchListener batchListener = ((transactions, error) -> {
        notifyCompleted(new BatchSubmitDetails(transactions, error));
    });

    public OfflineBatchSubmitProcess(Provider provider, SubmitTransactionsBatchProcessListener listener, Profiler profiler) {
        this.provider = (DefaultProvider) provider;
        this.listener = listener;
        // The provider must be a DefaultProvider; the cast also yields the dispatcher used for
        // delivery.
        this.eventDispatcher = ((DefaultProvider) provider).getPlatformToolkit().getEventDispatcher();
        this.profiler = profiler;
    }

    public void start() {
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_SUBMIT_TRANSACTIONS_PROCESS, "submitting transaction using process DefaultSubmitTransactionsBatchProcess");
        submitToProvider();
    }

    private void submitToProvider() {
        provider.submitTransactionsBatch(batchListener);
    }

    private void notifyCompleted(SubmitTransactionsBatchProcessDetails details) {
        // The details reach the listener through the dispatcher rather than inside the provider's
        // callback.
        eventDispatcher.fire(() -> {
            listener.onCompleted(details);
        });
    }
}
