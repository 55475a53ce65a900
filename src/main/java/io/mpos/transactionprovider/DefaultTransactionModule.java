/*
 * Runs three asynchronous provider operations: looking up one transaction by identifier, querying
 * transactions by filter, and sending a customer receipt by email. Each public method validates or
 * defaults its input, increments the shared ProcessTracker's non-card counter, registers an
 * anonymous provider listener, then starts the provider request. Each listener checks that a
 * result belongs to its own request before acting. On a matching result it decrements the counter,
 * reports to the caller's listener and unregisters itself, so every request is completed and
 * counted down at most once.
 */
package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactions.Transaction;

import java.util.Arrays;
import java.util.List;

public class DefaultTransactionModule implements TransactionModule {
    /**
     * Source of the asynchronous requests and their callbacks; listeners are added here per
     * request and removed once their result arrives.
     */
    private Provider mProvider;
    /**
     * Counts ongoing non-card processes; each request increments it once and its matching callback
     * decrements it once.
     */
    private ProcessTracker mProcessTracker;

    public DefaultTransactionModule(Provider provider, ProcessTracker processTracker) {
        mProvider = provider;
        mProcessTracker = processTracker;
    }

    @Override
    public void lookupTransaction(String transactionIdentifier, final LookupTransactionListener listener) {
        // Validation runs before the counter is incremented, so if it throws, neither the tracker
        // nor the provider's listeners have been touched.
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier), Arrays.asList("transactionIdentifier"));

        mProcessTracker.incrementNonCardProcessOngoing();
        // A final copy lets the anonymous listener compare against the requested identifier, since
        // the callback's own parameter shadows that name.
        final String finalTransactionIdentifier = transactionIdentifier;
        // Registered before the lookup is started below, so a result delivered during that call
        // still finds its listener.
        mProvider.addTransactionLookupWithTransactionIdentifierListener(new TransactionLookupWithTransactionIdentifierListener() {
            @Override
            public void onTransactionLookupWithTransactionIdentifierSuccess(String transactionIdentifier, Transaction transaction) {
                // Results for other identifiers are ignored and leave this listener registered;
                // looking up "A" while the result for "B" arrives changes nothing here.
                if (transactionIdentifier != null && transactionIdentifier.equals(finalTransactionIdentifier)) {
                    mProcessTracker.decrementNonCardProcessOngoing();

                    listener.onCompleted(finalTransactionIdentifier, transaction, null);
                    // Unregistering after notifying the caller stops this listener from reacting
                    // to any later result for the same identifier.
                    mProvider.removeTransactionLookupWithTransactionIdentifierListener(this);
                }
            }

            @Override
            public void onTransactionLookupWithTransactionIdentifierFailure(String transactionIdentifier, MposError error) {
                if (transactionIdentifier != null && transactionIdentifier.equals(finalTransactionIdentifier)) {
                    mProcessTracker.decrementNonCardProcessOngoing();

                    listener.onCompleted(finalTransactionIdentifier, null, error);
                    mProvider.removeTransactionLookupWithTransactionIdentifierListener(this);
                }
            }
        });

        mProvider.lookupTransactionWithTransactionIdentifier(transactionIdentifier);
    }

    @Override
    public void queryTransactions(FilterParameters filterParameters, final QueryTransactionsListener listener) {
        // Defaults to no receipts, offset 0 and a page of 20 transactions.
        queryTransactions(filterParameters, false, 0, 20, listener);
    }

    @Override
    public void queryTransactions(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, final QueryTransactionsListener listener) {
        // A null filter becomes one with all three criteria null; the reassigned instance is both
        // sent to the provider and used for matching below.
        if (filterParameters == null) {
            filterParameters = new FilterParameters.Builder().build();
        }

        final FilterParameters requestedFilterParameters = filterParameters;
        mProcessTracker.incrementNonCardProcessOngoing();

        // As with lookups and receipt sends, only the result for this request's filter completes
        // and removes this listener.
        mProvider.addQueryTransactionsListener(new io.mpos.provider.listener.QueryTransactionsListener() {
            @Override
            public void onQueryTransactionsSuccess(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, List<Transaction> transactions) {
                // FilterParameters does not override equals, so this compares references: only a
                // result carrying the exact instance sent below completes this request, and two
                // queries built with equal criteria never complete each other.
                if (!requestedFilterParameters.equals(filterParameters)) {
                    return;
                }
                mProcessTracker.decrementNonCardProcessOngoing();

                listener.onCompleted(filterParameters, includeReceipts, offset, limit, transactions, null);
                DefaultTransactionModule.this.mProvider.removeQueryTransactionsListener(this);
            }

            @Override
            public void onQueryTransactionsFailure(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error) {
                if (!requestedFilterParameters.equals(filterParameters)) {
                    return;
                }
                mProcessTracker.decrementNonCardProcessOngoing();

                listener.onCompleted(filterParameters, includeReceipts, offset, limit, null, error);
                DefaultTransactionModule.this.mProvider.removeQueryTransactionsListener(this);
            }
        });

        mProvider.queryTransactions(filterParameters, includeReceipts, offset, limit);
    }

    @Override
    public void sendCustomerReceiptForTransaction(String transactionIdentifier, String email, final SendReceiptListener listener) {

        // Both the identifier and the email are checked before the counter is incremented.
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier, email), Arrays.asList("transactionIdentifier", "email"));

        mProcessTracker.incrementNonCardProcessOngoing();

        final String finalTransactionIdentifier = transactionIdentifier;
        mProvider.addSendCustomerReceiptListener(new SendCustomerReceiptListener() {
            @Override
            public void onCustomerReceiptSendSuccess(String transactionIdentifier) {
                // The captured identifier passed validation, so calling equals on it is safe from
                // null and a null callback identifier just fails the match.
                if (finalTransactionIdentifier.equals(transactionIdentifier)) {
                    mProcessTracker.decrementNonCardProcessOngoing();

                    listener.onCompleted(finalTransactionIdentifier, null);
                    mProvider.removeSendCustomerReceiptListener(this);
                    mProvider.removeSendCustomerReceiptListener(this);
                }
            }

            @Override
            public void onCustomerReceiptSendFailure(String transactionIdentifier, MposError error) {
                if (finalTransactionIdentifier.equals(transactionIdentifier)) {
                    mProcessTracker.decrementNonCardProcessOngoing();

                    listener.onCompleted(finalTransactionIdentifier, error);
                    mProvider.removeSendCustomerReceiptListener(this);
                }
            }
        });

        mProvider.sendCustomerReceiptForTransaction(transactionIdentifier, email);
    }
}
