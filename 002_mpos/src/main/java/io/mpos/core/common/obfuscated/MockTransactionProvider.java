/*
 * Answers transaction lookups, transaction queries and receipt sends with transactions it builds
 * itself. Each reply is sent to the callback from a background Bolts task after a MockDelay wait.
 * The configured gateway behaviour decides whether a call fails and what status the built
 * transaction gets. The transaction mode chooses between offline results (ACCEPTED, reference not
 * found) and online ones (APPROVED, server error). For APPROVE_DURING_VOID, MockState is read to
 * see whether a void was already recorded. Receipts come from ReceiptFactory in the provider's
 * locale.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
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
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MockTransactionProvider extends AbstractMockTransactionProvider {

	private static final String logTag = MockTransactionProvider.class.getSimpleName();
	private TransactionFactory transactionFactory;
	private ReceiptFactory receiptFactory;
	/**
	 * Fixed at construction; every response uses it to pick offline or online statuses and error
	 * types.
	 */
	private TransactionMode transactionMode;
    private final MockConfiguration mockConfiguration;
    private final MockDelay mockDelay;
    /**
     * Only read, to inspect the calls recorded for the last transaction.
     */
    private final MockState mockState;

    public MockTransactionProvider(MockConfiguration mockConfiguration, Provider provider, TransactionMode transactionMode, MockDelay mockDelay, MockState mockState) {
        super(provider);
        this.mockConfiguration = mockConfiguration;
        this.mockDelay = mockDelay;
        this.mockState = mockState;
		// Uses the provider stored by the superclass constructor to get the payment details
		// factory.
		this.transactionFactory = new TransactionFactory(this.provider.getPaymentDetailsFactory());
		this.receiptFactory = new ReceiptFactory();
		this.transactionMode = transactionMode;
    }

    @Override
    public void lookupTransactionWithTransactionId(String transactionIdentifier, String identifier, AccessoryTransactionCallback callback) {
        // Returns at once and the result arrives later on a background thread. The returned Task
        // is discarded, so an exception thrown in the body reaches neither the caller nor the
        // callback.
        bolts.Task.callInBackground(() -> {
            mockDelay.waitDelayShort(Breakpoint.LOOKUP_TRANSACTION_WITH_TRANSACTION_ID);

            // ERROR_DURING_LOOKUP fails before any transaction is built. Offline mode reports the
            // reference as not found; online mode reports a server error.
            if (mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP)) {
                ErrorType errorType = transactionMode == TransactionMode.OFFLINE ? ErrorType.TRANSACTION_REFERENCE_NOT_FOUND : ErrorType.SERVER_ERROR;
                callback.failure(transactionIdentifier, new DefaultMposError(errorType, "Mocked ProcessingBehaviour.ERROR_DURING_LOOKUP"));
                return null;
            }

            // Placeholder parameters; only the requested identifier, passed to createTransaction
            // below, ties the result to the lookup.
            TransactionParameters transactionParameters = new TransactionParameters
                    .Builder()
                    .charge(DefaultMockConfiguration.AMOUNT_UNUSED, Currency.EUR)
                    .subject("mock subject")
                    .customIdentifier("mockcustomIdentifier")
                    .build();

            DefaultTransaction transaction = transactionFactory.createTransaction(transactionParameters, null, transactionIdentifier, transactionMode);

            // DECLINE gives DECLINED. ERROR_DURING_LOOKUP_TRANSACTION_ERROR gives ERROR with a
            // TRANSACTION_ERROR attached, yet it is still delivered through success. Any other
            // behaviour gives the mode's positive status.
            switch (mockConfiguration.getGatewayBehavior()) {
                case DECLINE:
                    transaction.setStatus(TransactionStatus.DECLINED);
                    break;
                case ERROR_DURING_LOOKUP_TRANSACTION_ERROR:
                    transaction.setStatus(TransactionStatus.ERROR);
                    transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_FINALIZE_OR_VOID"));
                    break;
                case APPROVE_DURING_VOID:
                    MockTransactionState mockTransactionState = mockState.getLastTransactionState();
                    // A null state counts as no void. A lookup before any void therefore reports
                    // PENDING, and after a recorded VOID it reports APPROVED online or ACCEPTED
                    // offline.
                    if (mockTransactionState == null || !mockTransactionState.getCalls().contains(MockCallType.VOID)) {
                        transaction.setStatus(TransactionStatus.PENDING);
                    } else {
                        transaction.setStatus(transactionMode == TransactionMode.OFFLINE ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
                    }
                    break;
                default:
                    transaction.setStatus(transactionMode == TransactionMode.OFFLINE ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
                    break;
            }

            // Lookups always carry receipts; queryTransactions attaches them only when
            // includeReceipts is true.
            attachReceipts(getProviderLocale(), transaction);

            callback.success(transactionIdentifier, transaction, new AdditionalAccessoryCapabilities(false));

            return null;
        });
    }

	@Override
    public void queryTransactions(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, TransactionQueryCallback transactionQueryCallback) {
        bolts.Task.callInBackground(() -> {
            // Unlike the lookup, this delay is not tied to a breakpoint.
            mockDelay.waitDelayShort();

            if (mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP)) {
                ErrorType errorType = transactionMode == TransactionMode.OFFLINE ? ErrorType.TRANSACTION_REFERENCE_NOT_FOUND : ErrorType.SERVER_ERROR;
                transactionQueryCallback.failure(filterParameters, includeReceipts, offset, limit, new DefaultMposError(errorType, "Mocked ProcessingBehaviour.ERROR_DURING_LOOKUP"));
                return null;
            }

            // The result always holds exactly one transaction, whatever offset, limit or filters
            // are given. Only the filter's custom identifier is carried over.
            List transactions = new ArrayList<>();

            TransactionParameters transactionParameters = new TransactionParameters
                    .Builder()
                    .charge(DefaultMockConfiguration.AMOUNT_UNUSED, Currency.EUR)
                    .subject("mock subject")
                    .customIdentifier(filterParameters.getCustomIdentifier())
                    .build();

            // No transaction identifier is passed here, unlike the lookup.
            DefaultTransaction transaction = transactionFactory.createTransaction(transactionParameters, null, null, transactionMode);
            transaction.setStatus(transactionMode == TransactionMode.OFFLINE ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);

            if (includeReceipts) {
                attachReceipts(getProviderLocale(), transaction);
            }
            transactions.add(transaction);

            transactionQueryCallback.success(filterParameters, includeReceipts, offset, limit, transactions);

            return null;
        });
    }

    /**
     * The provider must be a DefaultProvider; any other type throws ClassCastException inside the
     * background task.
     */
    private Locale getProviderLocale() {
        return ((DefaultProvider) provider).getLocale();
    }

    @Override
    public void sendCustomerReceipt(String transactionIdentifier, String identifierType, StringResultCallback callback) {
        // Always succeeds, echoing the identifier; identifierType is not used.
        bolts.Task.callInBackground(() -> {
            mockDelay.waitDelayShort(Breakpoint.SEND_CUSTOMER_RECEIPT_FOR_TRANSACTION);
            callback.success(transactionIdentifier);
            return null;
        });
    }

    /**
     * Receipts are built from the transaction as it stands, so its status must be set before this
     * call.
     */
    private void attachReceipts(Locale providerLocale, DefaultTransaction transaction) {
        transaction.setCustomerReceipt(receiptFactory.createCustomerReceipt(providerLocale, transaction));
        transaction.setMerchantReceipt(receiptFactory.createMerchantReceipt(providerLocale, transaction));
    }

}
