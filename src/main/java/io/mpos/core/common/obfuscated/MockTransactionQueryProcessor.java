/*
 * Answers transaction lookups, listings and receipt-send requests with generated transactions
 * instead of a backend. Each call runs on a Bolts background thread after a MockDelay wait. Lookup
 * and listing then check the configured gateway behavior: ERROR_DURING_LOOKUP ends in a failure
 * callback. Otherwise TransactionFactory builds a transaction from fixed parameters, the behavior
 * and transaction mode give it a status, and MockReceiptFactory attaches receipts where they are
 * wanted. MockState is consulted only to see whether the last transaction recorded a VOID call.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.MockCallType;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.mock.MockTransactionState;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static io.mpos.errors.ErrorType.TRANSACTION_ERROR;
import static io.mpos.errors.ErrorType.TRANSACTION_REFERENCE_NOT_FOUND;
import static io.mpos.mock.Breakpoint.LOOKUP_TRANSACTION_WITH_TRANSACTION_ID;
import static io.mpos.mock.Breakpoint.SEND_CUSTOMER_RECEIPT_FOR_TRANSACTION;
import static io.mpos.transactions.TransactionStatus.ACCEPTED;
import static io.mpos.transactions.TransactionStatus.APPROVED;
import static io.mpos.transactions.TransactionStatus.DECLINED;
import static io.mpos.transactions.TransactionStatus.ERROR;
import static io.mpos.transactions.TransactionStatus.PENDING;

public class MockTransactionQueryProcessor extends TransactionOperations{

    private static final String logTag = MockTransactionQueryProcessor.class.getSimpleName();

    private final MockState state;
    private final MockConfiguration configuration;
    private final MockDelay delay;
    private TransactionFactory transactionFactory;
    private MockReceiptFactory receiptFactory;
    private TransactionMode transactionMode;

    /**
     * super(provider) must run first, because the inherited provider field is used here to obtain
     * the payment details factory for TransactionFactory.
     */
    public MockTransactionQueryProcessor(MockConfiguration configuration, Provider provider, TransactionMode transactionMode, MockDelay delay, MockState state) {
        super(provider);
        this.configuration = configuration;
        this.delay = delay;
        this.state = state;
        this.transactionFactory = new TransactionFactory(this.provider.getPaymentDetailsFactory());
        this.receiptFactory = new MockReceiptFactory();
        this.transactionMode = transactionMode;
    }

    @Override
    public void getTransactionDetails(final String transactionIdentifier,
                                      String merchantIdentifier,
                                      final TransactionWithCapabilitiesListener listener) {
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                // The delay comes before the behavior check, so failures arrive after the same
                // wait as successes.
                delay.waitDelayShort(LOOKUP_TRANSACTION_WITH_TRANSACTION_ID);
                if (configuration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP)) {
                    // Offline mode reports TRANSACTION_REFERENCE_NOT_FOUND and online mode reports
                    // SERVER_ERROR; success is not called on this path.
                    ErrorType errorType = transactionMode == TransactionMode.OFFLINE ? TRANSACTION_REFERENCE_NOT_FOUND : ErrorType.SERVER_ERROR;
                    listener.failure(transactionIdentifier, new DefaultMposError(errorType, "Mocked ProcessingBehaviour.ERROR_DURING_LOOKUP"));
                    return null;
                }

                // The looked-up transaction is always a EUR charge of a placeholder amount with a
                // fixed subject and custom identifier. Only the transaction identifier comes from
                // the caller, and merchantIdentifier is ignored.
                TransactionParameters parameters = new TransactionParameters.Builder()
                        .charge(DefaultMockConfiguration.AMOUNT_UNUSED, Currency.EUR)
                        .subject("mock subject")
                        .customIdentifier("mockcustomIdentifier")
                        .build();

                DefaultTransaction transaction = transactionFactory.create(parameters, null, transactionIdentifier, transactionMode);

                switch (configuration.getGatewayBehavior()) {
                    case DECLINE:
                        transaction.setStatus(DECLINED);
                        break;
                    // This behavior still ends in listener.success, with an ERROR status and an
                    // attached error on the transaction, whereas ERROR_DURING_LOOKUP calls
                    // failure.
                    case ERROR_DURING_LOOKUP_TRANSACTION_ERROR:
                        transaction.setStatus(ERROR);
                        transaction.setError(new DefaultMposError(TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_FINALIZE_OR_VOID"));
                        break;
                    case APPROVE_DURING_VOID:
                        // Approval depends on a VOID call having been recorded for the last
                        // transaction; with no recorded state, or no VOID call, the transaction
                        // stays PENDING. Example: after a void in offline mode, the status is
                        // ACCEPTED.
                        MockTransactionState lastTransactionState = state.getLastTransactionState();
                        if(lastTransactionState != null && lastTransactionState.getCalls().contains(MockCallType.VOID))
                            transaction.setStatus(transactionMode == TransactionMode.OFFLINE ? ACCEPTED : APPROVED);
                        else
                            transaction.setStatus(PENDING);
                        break;
                    // Every other behavior gives ACCEPTED offline and APPROVED online.
                    default:
                        transaction.setStatus(transactionMode == TransactionMode.OFFLINE ? ACCEPTED : APPROVED);
                }
                // Receipts are built after the status is set, because the receipt factory prints
                // the status and uses it to decide the signature line.
                Locale locale = resolveLocale();
                attachReceipts(locale, transaction);

                listener.success(transactionIdentifier, transaction, new AdditionalAccessoryCapabilities(false));
                return null;
            }
        });
    }

    @Override
    public void listTransactions(final FilterParameters filterParameters,
                                 final boolean aggregated,
                                 final int offset,
                                 final int limit,
                                 final FilteredTransactionsListener listener) {
        Task.callInBackground(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                // Listing uses the short delay without a breakpoint.
                delay.waitDelayShort();
                if (configuration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP)) {
                    ErrorType errorType = transactionMode == TransactionMode.OFFLINE ? TRANSACTION_REFERENCE_NOT_FOUND : ErrorType.SERVER_ERROR;
                    listener.failure(filterParameters, aggregated, offset, limit, new DefaultMposError(errorType, "Mocked ProcessingBehaviour.ERROR_DURING_LOOKUP"));
                    return null;
                }

                // The list always holds exactly one transaction; offset and limit are only echoed
                // back to the listener.
                List<Transaction> transactionList = new ArrayList<Transaction>();

                // Only the custom identifier is taken from the filter; no other filter field
                // shapes the result.
                TransactionParameters parameters = new TransactionParameters.Builder()
                        .charge(DefaultMockConfiguration.AMOUNT_UNUSED, Currency.EUR)
                        .subject("mock subject")
                        .customIdentifier(filterParameters.getCustomIdentifier())
                        .build();

                // No transaction identifier is passed here, unlike in the detail lookup.
                DefaultTransaction transaction = transactionFactory.create(parameters, null, null, transactionMode);
                transaction.setStatus(transactionMode == TransactionMode.OFFLINE ? ACCEPTED : APPROVED);
                // Receipts are attached only for aggregated listings.
                if (aggregated) {
                    Locale locale = resolveLocale();
                    attachReceipts(locale, transaction);
                }
                transactionList.add(transaction);
                listener.success(filterParameters, aggregated, offset, limit, transactionList);
                return null;
            }
        });
    }

    /**
     * The provider must be a DefaultProvider; otherwise the cast throws inside the background
     * task, and that task then never reaches the listener.
     */
    private Locale resolveLocale() {
        return ((DefaultProvider) this.provider).getLocale();
    }

    @Override
    public void updateTransaction(final String transactionIdentifier,
                                    String emailAddress,
                                    final StringResultListener listener) {
        // The email address is ignored; after the delay the listener gets success with the same
        // identifier.
        Task.callInBackground(new Callable() {

            @Override
            public Object call() throws Exception {
                delay.waitDelayShort(SEND_CUSTOMER_RECEIPT_FOR_TRANSACTION);
                listener.success(transactionIdentifier);
                return null;
            }
        });
    }

    /**
     * Builds the customer receipt first, then the merchant receipt. Both read the transaction as
     * it stands, so its status must already be final.
     */
    private void attachReceipts(Locale locale, DefaultTransaction transaction) {
        transaction.setCustomerReceipt(receiptFactory.createCustomerReceipt(locale, transaction));
        transaction.setMerchantReceipt(receiptFactory.createMerchantReceipt(locale, transaction));
    }

}
