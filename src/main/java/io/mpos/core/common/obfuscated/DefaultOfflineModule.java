/*
 * Entry point for offline operations. It starts and amends offline transactions, submits the
 * stored batch, looks up and queries stored transactions, and deletes stored transactions and
 * configurations. Each method validates its arguments and then either starts a process or runner,
 * or registers a listener on the provider and issues the offline request. The shared
 * ProcessTracker gates and counts the work. Starting a transaction is refused while a card process
 * runs, and a batch submission is refused while another one runs. Lookups, queries and deletions
 * raise a non-card counter that their completion lowers again.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.DeleteStoredConfigurationsListener;
import io.mpos.transactionprovider.DeleteStoredTransactionsListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactionprovider.LookupTransactionListener;
import io.mpos.transactionprovider.QueryTransactionsListener;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.SubmitTransactionsBatchProcess;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.offline.OfflineModule;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Arrays;
import java.util.List;

public class DefaultOfflineModule implements OfflineModule {

    private final DefaultProvider provider;
    private final ProcessTracker processTracker;
    private final TransactionProcessFactory2 processFactory;
    private final Profiler profiler;

    public DefaultOfflineModule(Provider provider, ProcessTracker transactionProcessTracker, TransactionProcessFactory2 processFactory, Profiler profiler) {
        // The provider must be a DefaultProvider; any other Provider makes this cast throw
        // ClassCastException.
        this.provider = (DefaultProvider) provider;
        this.processTracker = transactionProcessTracker;
        this.processFactory = processFactory;
        this.profiler = profiler;
    }


    @Override
    public TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessParameters transactionProcessParameters, TransactionProcessListener listener) {

        // transactionProcessParameters is not in the null check and is passed on to the factory as
        // given.
        ParameterValidator.checkNull(Arrays.asList(transactionParameters, accessoryParameters, listener),
                Arrays.asList("transactionParameters", "accessoryParameters", "listener"));
        // The busy check runs after validation, so null arguments are reported before a busy
        // state.
        if (processTracker.isCardProcessOngoing()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.TRANSACTION_BUSY,
                    "A process is already ongoing!"));
        }

        StartableTransactionProcess process = processFactory
                .createOfflineStartProcess(transactionParameters, accessoryParameters, transactionProcessParameters, listener);

        // The process is already started when the caller receives it.
        process.start();

        return process;
    }

    @Override
    public TransactionProcess amendTransaction(TransactionParameters transactionParameters, BasicTransactionProcessListener listener) {

        ParameterValidator.checkNull(Arrays.asList(transactionParameters, listener),
                Arrays.asList("transactionParameters", "listener"));

        // Unlike startTransaction, an amendment is not checked against an ongoing card process.
        StartableTransactionProcess process = processFactory.createOfflineAmendmentProcess(transactionParameters, listener);
        process.start();

        return process;
    }

    @Override
    public SubmitTransactionsBatchProcess submitTransactionsBatch(SubmitTransactionsBatchProcessListener listener) {

        ParameterValidator.checkNull(Arrays.asList(listener), Arrays.asList("listener"));
        if (processTracker.isBatchSubmissionProcessOngoing()) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.TRANSACTION_BUSY,
                    "A process is already ongoing!"));
        }

        // The completion callback clears the flag before notifying the caller, so the caller may
        // start a new submission from inside onCompleted.
        OfflineBatchSubmitProcess process = new OfflineBatchSubmitProcess(provider, (details) -> {
            processTracker.setBatchSubmissionProcessOngoing(false);
            listener.onCompleted(details);
        }, profiler);

        // The flag is set before start, so a second call made while this submission runs gets
        // TRANSACTION_BUSY.
        processTracker.setBatchSubmissionProcessOngoing(true);
        process.start();

        return process;
    }

    @Override
    public void lookupTransaction(String transactionIdentifier, final LookupTransactionListener listener) {

        // An empty identifier is rejected as well as a null one; the listener itself is not
        // checked here.
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier), Arrays.asList("transactionIdentifier"));

        // The counter is lowered only when an answer for this identifier arrives.
        processTracker.incrementNonCardProcessOngoing();

        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, TransactionMode.OFFLINE);
        // Answers for other identifiers are ignored. On a match, the listener lowers the counter,
        // removes itself, persists the profiler measurement and reports the result, so it reports
        // only once.
        provider.addTransactionLookupWithTransactionIdentifierListener(new TransactionLookupWithTransactionIdentifierListener() {
            @Override
            public void onTransactionLookupWithTransactionIdentifierSuccess(String returnedTransactionIdentifier, Transaction transaction) {
                if (returnedTransactionIdentifier != null && returnedTransactionIdentifier.equals(transactionIdentifier)) {
                    processTracker.decrementNonCardProcessOngoing();
                    provider.removeTransactionLookupWithTransactionIdentifierListener(this);
                    profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
                    // The requested identifier is reported; on this path it equals the returned
                    // one.
                    listener.onCompleted(transactionIdentifier, transaction, null);
                }
            }

            @Override
            public void onTransactionLookupWithTransactionIdentifierFailure(String returnedTransactionIdentifier, MposError error) {
                if (returnedTransactionIdentifier != null && returnedTransactionIdentifier.equals(transactionIdentifier)) {
                    processTracker.decrementNonCardProcessOngoing();
                    provider.removeTransactionLookupWithTransactionIdentifierListener(this);
                    profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
                    listener.onCompleted(transactionIdentifier, null, error);
                }
            }
        });

        // The request goes out after the listener is registered, so an answer delivered during
        // this call is still caught.
        provider.lookupTransactionWithTransactionIdentifierOffline(transactionIdentifier);
    }

    @Override
    public void queryTransactions(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, QueryTransactionsListener listener) {

        if (filterParameters == null) {
            // A null filter is replaced by one built from an empty builder, and the same object is
            // also sent to the provider.
            filterParameters = new FilterParameters.Builder().build();
        }

        // A final copy is needed because the parameter is reassigned above and the anonymous
        // listener can only capture an effectively final variable.
        final FilterParameters requestedFilterParameters = filterParameters;
        processTracker.incrementNonCardProcessOngoing();

        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, TransactionMode.OFFLINE);

        // Only the query result for this call's filter is taken as this call's answer.
        provider.addQueryTransactionsListener(new io.mpos.provider.listener.QueryTransactionsListener() {
            @Override
            public void onQueryTransactionsSuccess(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, List<Transaction> transactions) {
                // Only the filter is compared; offset, limit and includeReceipts play no part in
                // matching an answer.
                if (!requestedFilterParameters.equals(filterParameters)) {
                    return;
                }
                processTracker.decrementNonCardProcessOngoing();
                provider.removeQueryTransactionsListener(this);
                profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
                // The caller receives the values echoed in the provider's answer rather than this
                // call's arguments.
                listener.onCompleted(filterParameters, includeReceipts, offset, limit, transactions, null);
            }

            @Override
            public void onQueryTransactionsFailure(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error) {
                if (!requestedFilterParameters.equals(filterParameters)) {
                    return;
                }
                processTracker.decrementNonCardProcessOngoing();
                provider.removeQueryTransactionsListener(this);
                profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
                listener.onCompleted(filterParameters, includeReceipts, offset, limit, null, error);
            }
        });
        provider.queryTransactionsOffline(filterParameters, includeReceipts, offset, limit);
    }

    @Override
    public void deleteStoredTransactions(DeleteStoredTransactionsListener listener) {
        ParameterValidator.checkNull(Arrays.asList(listener), Arrays.asList("listener"));
        // The counter goes up before the runner starts, and the runner's callback lowers it before
        // notifying the caller.
        processTracker.incrementNonCardProcessOngoing();

        // The runner delivers this lambda through the platform event dispatcher, so the decrement
        // and the caller's callback run when the dispatcher runs them, not within this method.
        new DeleteStoredTransactionsRunner(provider, (error) -> {
            processTracker.decrementNonCardProcessOngoing();
            listener.onCompleted(error);
        }).start();
    }

    @Override
    public void deleteStoredConfigurations(DeleteStoredConfigurationsListener listener) {
        ParameterValidator.checkNull(Arrays.asList(listener), Arrays.asList("listener"));
        processTracker.incrementNonCardProcessOngoing();

        new DeleteStoredConfigurationsRunner(provider, (error) -> {
            processTracker.decrementNonCardProcessOngoing();
            listener.onCompleted(error);
        }).start();
    }
}
