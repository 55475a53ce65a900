/*
 * Routes transaction lookups, transaction queries and customer-receipt requests to the Provider
 * through one-shot listeners. Each call increments the tracker's non-card process count, registers
 * a listener and then starts the request. A callback acts only when its key matches the request:
 * the identifier for lookups and receipts, the filter for queries. It then decrements the count,
 * reports to the caller and unregisters itself. Force-void goes to ForceVoidTransactionService
 * with a fixed status-details code, and its results are forwarded unchanged.
 */
package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.network.services.ForceVoidTransactionService;
import io.mpos.shared.network.services.ForceVoidTransactionSuccessFailureListener;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.util.TransactionConverterKt;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class DefaultTransactionModule implements TransactionModule {

    private Provider mProvider;
    private ProcessTracker mProcessTracker;
    private ForceVoidTransactionService forceVoidTransactionService;

    public DefaultTransactionModule(Provider provider, ProcessTracker processTracker, ForceVoidTransactionService forceVoidTransactionService) {
        this.mProvider = provider;
        this.mProcessTracker = processTracker;
        this.forceVoidTransactionService = forceVoidTransactionService;
    }

    public void lookupTransaction(String transactionIdentifier, final LookupTransactionListener listener) {
        // The identifier is checked before the tracker is incremented or a listener registered, so
        // a rejected call leaves neither behind.
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier), Arrays.asList("transactionIdentifier"));
        mProcessTracker.incrementNonCardProcessOngoing();
        // The listener is added before the request starts at the last line of this method, so a
        // reply delivered during that call still reaches it.
        mProvider.addTransactionLookupWithTransactionIdentifierListener(new TransactionLookupWithTransactionIdentifierListener() {
            @Override
            public void onTransactionLookupWithTransactionIdentifierSuccess(String foundTransactionIdentifier, BaseTransaction baseTransaction) {
                // Provider listeners receive replies for every pending lookup. A reply for another
                // identifier is ignored and this listener stays registered. For example, with
                // lookups "A" and "B" pending, B's reply reaches A's listener, which returns
                // without doing anything.
                if (foundTransactionIdentifier != null && foundTransactionIdentifier.equals(transactionIdentifier)) {
                    mProcessTracker.decrementNonCardProcessOngoing();
                    listener.onCompleted(transactionIdentifier, TransactionConverterKt.toTransaction(baseTransaction), null);
                    // Unregistering after notifying makes the listener fire at most once, so the
                    // tracker is decremented only once per lookup.
                    mProvider.removeTransactionLookupWithTransactionIdentifierListener(this);
                }
            }

            @Override
            public void onTransactionLookupWithTransactionIdentifierFailure(String foundTransactionIdentifier, MposError mposError) {
                if (foundTransactionIdentifier != null && foundTransactionIdentifier.equals(transactionIdentifier)) {
                    mProcessTracker.decrementNonCardProcessOngoing();
                    listener.onCompleted(transactionIdentifier, null, mposError);
                    mProvider.removeTransactionLookupWithTransactionIdentifierListener(this);
                }
            }
        });
        mProvider.lookupTransactionWithTransactionIdentifier(transactionIdentifier);
    }

    public void queryTransactions(FilterParameters filterParameters, final QueryTransactionsListener listener) {
        // Defaults are no receipts, offset 0 and a page size of 20.
        queryTransactions(filterParameters, false, 0, 20, listener);
    }

    public void queryTransactions(FilterParameters filterParameters, final boolean includeReceipts, final int offset, final int limit, final QueryTransactionsListener listener) {
        // A null filter becomes an empty built filter, so requestedFilterParameters is never null
        // and the equals calls in the callbacks cannot throw.
        if(filterParameters == null) {
            filterParameters = new FilterParameters.Builder().build();
        }
        final FilterParameters requestedFilterParameters = filterParameters;
        mProcessTracker.incrementNonCardProcessOngoing();
        mProvider.addQueryTransactionsListener(new io.mpos.provider.listener.QueryTransactionsListener() {
            @Override
            public void onQueryTransactionsSuccess(FilterParameters filterParameters,
                                                   boolean includeReceipts,
                                                   int offset, int limit,
                                                   List<BaseTransaction> results) {
                // Replies are matched only by filter equality. The receipt flag, offset and limit
                // passed to the caller are taken from the reply.
                if (!requestedFilterParameters.equals(filterParameters)) {
                    return;
                }
                mProcessTracker.decrementNonCardProcessOngoing();
                // Each BaseTransaction is converted to a Transaction, so results must be non-null
                // on success; the error argument is null.
                listener.onCompleted(filterParameters, includeReceipts, offset, limit, results.stream().map(TransactionConverterKt::toTransaction).collect(Collectors.toList()), null);
                mProvider.removeQueryTransactionsListener(this);
            }

            @Override
            public void onQueryTransactionsFailure(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error) {
                if (!requestedFilterParameters.equals(filterParameters)) {
                    return;
                }
                mProcessTracker.decrementNonCardProcessOngoing();
                listener.onCompleted(filterParameters, includeReceipts, offset, limit, null, error);
                mProvider.removeQueryTransactionsListener(this);
            }
        });
        // filterParameters here is the same object as requestedFilterParameters, so a reply
        // echoing it passes the equality check.
        mProvider.queryTransactions(filterParameters, includeReceipts, offset, limit);
    }

    public void sendCustomerReceiptForTransaction(String transactionIdentifier, String email, final SendReceiptListener listener) {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier, email), Arrays.asList("transactionIdentifier", "email"));
        mProcessTracker.incrementNonCardProcessOngoing();
        mProvider.addSendCustomerReceiptListener(new SendCustomerReceiptListener() {
            @Override
            public void onCustomerReceiptSendSuccess(String foundTransactionIdentifier) {
                // transactionIdentifier was checked above and equals is called on it, so a null
                // identifier in the reply just fails the match.
                if (transactionIdentifier.equals(foundTransactionIdentifier)) {
                    mProcessTracker.decrementNonCardProcessOngoing();
                    listener.onCompleted(transactionIdentifier, null);
                    mProvider.removeSendCustomerReceiptListener(this);
                    mProvider.removeSendCustomerReceiptListener(this);
                }
            }

            @Override
            public void onCustomerReceiptSendFailure(String foundTransactionIdentifier, MposError error) {
                if (transactionIdentifier.equals(foundTransactionIdentifier)) {
                    mProcessTracker.decrementNonCardProcessOngoing();
                    listener.onCompleted(transactionIdentifier, error);
                    mProvider.removeSendCustomerReceiptListener(this);
                }
            }
        });
        mProvider.sendCustomerReceiptForTransaction(transactionIdentifier, email);
    }

    public void forceVoidTransaction(String identifier, ForceVoidListener listener) {
        // Unlike the other operations, this one does no validation and no tracker counting. The
        // identifier is passed as given, and the process is always marked as manually reverted by
        // the merchant.
        forceVoidTransactionService.start(
                identifier,
                TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED,
                new ForceVoidTransactionSuccessFailureListener(){

                    @Override
                    public void onSuccess(@NotNull Transaction t) {
                        listener.onSuccess(t);
                    }

                    @Override
                    public void onFailure(@NotNull MposError error) {
                        listener.onFailure(error);
                    }
                }
        );
    }
}
