/*
 * Decides whether DCC is offered for a transaction and records the outcome in the transaction's
 * DCC details. start runs a fixed order of checks: DCC status not available, offline contactless
 * without cardholder verification, verification transactions, an unsupported scheme, and a card
 * currency equal to the transaction currency. The first check that matches ends the step with a
 * status detail. Otherwise it shows a processing prompt, runs a DCC lookup through the online
 * processor, and on a successful lookup lets the shopper choose original or converted currency on
 * the accessory. Errors still call onApproved, so the payment goes on without DCC; only a shopper
 * abort calls onDeclined.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.transactions.DefaultDccDetails;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.DccLookupStatus;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.DccStatusDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class DccSelectionFragment extends BaseWorkflowFragment {
    private final DefaultTransaction transaction;
    private final OnlineTransactionProcessor transactionProcessor;
    private final DefaultPaymentDetails paymentDetails;

    /**
     * Told how the step ended: onApproved lets the payment continue with or without DCC, and
     * onDeclined is called only from the shopper-abort path.
     */
    private final Callback2 completionListener;

    /**
     * Resolves a currency from the card's ICC data; when null, its same-currency check in start is
     * skipped.
     */
    private final ArqcIssuerCountryResolver iccCurrencyProvider;

    /**
     * Also resolves a currency from the payment details, checked before the issuer-country
     * resolver; may be null.
     */
    private final ArqcCurrencyResolver paymentCurrencyProvider;

    /**
     * Captured once in the constructor and updated in place by every path, including the offer
     * values copied from the lookup.
     */
    private final DefaultDccDetails dccDetails;

    /**
     * When false, contactless payments with no cardholder verification skip DCC.
     */
    private final boolean isOnline;

    private PaymentDisplayModule promptRunner;

    public DccSelectionFragment(final DefaultTransaction transaction, final OnlineTransactionProcessor transactionProcessor, final Callback2 completionListener, final ArqcIssuerCountryResolver iccCurrencyProvider, final boolean isOnline, final ArqcCurrencyResolver paymentCurrencyProvider, final PaymentDisplayModule promptRunner) {
        this.transaction = transaction;
        this.transactionProcessor = transactionProcessor;
        this.completionListener = completionListener;
        this.iccCurrencyProvider = iccCurrencyProvider;
        dccDetails = (DefaultDccDetails) transaction.getDccDetails();
        paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        this.isOnline = isOnline;
        this.paymentCurrencyProvider = paymentCurrencyProvider;
        this.promptRunner = promptRunner;
    }

    /**
     * Action responses are not used here; the outcome comes only through the prompt, lookup and
     * selection listeners.
     */
    @Override
    public void onTransactionAction(TransactionAction action, TransactionActionResponse response) {
    }

    @Override
    public void abort() {

    }

    @Override
    public void start() {
        // Checks run in order and the first match wins; each one records why DCC was not applied
        // and approves.
        if (dccDetails.getStatus() == DccStatus.NOT_AVAILABLE) {
            dccDetails.setStatusDetails(DccStatusDetails.NOT_AVAILABLE);
            completionListener.onApproved();
            return;
        }

        // Offline contactless with no cardholder verification cannot offer DCC.
        if (!isOnline && paymentDetails.sourceIsNfc() && paymentDetails.getCustomerVerificationDetailed() == PaymentDetailsCustomerVerificationDetailed.NONE) {
            dccDetails.setStatusDetails(DccStatusDetails.NOT_AVAILABLE);
            completionListener.onApproved();
            return;
        }

        if (transaction.getType() == TransactionType.VERIFICATION) {
            dccDetails.setStatusDetails(DccStatusDetails.NOT_AVAILABLE);
            completionListener.onApproved();
            return;
        }

        // The card's scheme must be in the supported schemes list, or the step ends as not
        // available.
        if (!dccDetails.getSupportedSchemes().contains(paymentDetails.getScheme())) {
            String message = "Dcc not enabled for scheme " + paymentDetails.getScheme() + ", exiting fragment";
            dccDetails.setStatusDetails(DccStatusDetails.NOT_AVAILABLE);
            completionListener.onApproved();
            return;
        }

        // Only when the source carries ICC data and the resolver is set. Example: a card resolving
        // to the same currency as the transaction gets NOT_APPLIED_SAME_CURRENCY and no lookup is
        // made.
        if (paymentDetails.sourceHasIccData() && paymentCurrencyProvider != null && paymentCurrencyProvider.resolveCurrency(transaction.getPaymentDetails()) == transaction.getCurrency()) {
            dccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_SAME_CURRENCY);
            completionListener.onApproved();
            return;
        }

        // The issuer-country resolver is checked the same way when the first one did not match or
        // is absent.
        if (paymentDetails.sourceHasIccData() && iccCurrencyProvider != null && iccCurrencyProvider.resolveCurrency(transaction.getPaymentDetails()) == transaction.getCurrency()) {
            dccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_SAME_CURRENCY);
            completionListener.onApproved();
            return;
        }

        // Reached only when none of the checks above ended the step.
        requestDccQuery();
    }

    private void requestDccQuery() {
        // The prompt shows REFUND when the transaction is flagged to overwrite its type to refund;
        // otherwise it shows the transaction's own type.
        TransactionType type = (transaction.isOverwriteTypeToRefund()) ? TransactionType.REFUND : transaction.getType();
        AbstractPaymentAccessory accessory = transaction.getAccessory();
        // Prompt success starts the lookup. A prompt failure records ERROR_DCC_QUERY_CLIENT and
        // still approves, so DCC is skipped rather than failing the payment.
        promptRunner.showChargePrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory1, prompt) -> performDccLookup(), (accessory1, error) -> {
            dccDetails.setStatusDetails(DccStatusDetails.ERROR_DCC_QUERY_CLIENT);
            completionListener.onApproved();
        }), LocalizationPrompt.PROCESSING_TRANSACTION, type, transaction.getAmount(), transaction.getCurrency());
    }

    private void performDccLookup() {
        transactionProcessor.dccLookup(transaction, new DccListener() {
            @Override
            public void onDccOffered(Transaction transaction, DccDetails dccDetails) {
                DefaultDccDetails defaultDccDetails = (DefaultDccDetails) dccDetails;
                String m = String.format("received lookup status: %s", defaultDccDetails.getLookupStatus());
                // The offer values are copied into the fragment's details object before the
                // switch, so they are kept for every lookup status.
                DccSelectionFragment.this.dccDetails.setRate(dccDetails.getRate());
                DccSelectionFragment.this.dccDetails.setConvertedAmount(dccDetails.getConvertedAmount());
                DccSelectionFragment.this.dccDetails.setConvertedCurrency(dccDetails.getConvertedCurrency());
                DccSelectionFragment.this.dccDetails.setMarkup(dccDetails.getMarkup());
                DccSelectionFragment.this.dccDetails.setDccLookupStatus(defaultDccDetails.getLookupStatus());

                // SUCCESSFUL goes on to shopper selection, and the other named statuses end the
                // step with a matching detail. A status that matches only default calls neither
                // listener method.
                switch (DccSelectionFragment.this.dccDetails.getLookupStatus()) {
                    case SUCCESSFUL:
                        requestDccSelection((DefaultTransaction) transaction);
                        break;
                    case SAME_CURRENCY:
                        DccSelectionFragment.this.dccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_SAME_CURRENCY);
                        DccSelectionFragment.this.completionListener.onApproved();
                        break;
                    case NOT_SUCCESSFUL:
                        DccSelectionFragment.this.dccDetails.setStatusDetails(DccStatusDetails.NOT_AVAILABLE);
                        DccSelectionFragment.this.completionListener.onApproved();
                        break;
                    case UNKNOWN:
                        DccSelectionFragment.this.dccDetails.setStatusDetails(DccStatusDetails.ERROR_DCC_QUERY_CLIENT);
                        DccSelectionFragment.this.completionListener.onApproved();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDccSkipped() {
                // A skipped lookup is recorded as a client error with UNKNOWN lookup status, and
                // the payment continues without DCC.
                DccSelectionFragment.this.dccDetails.setStatusDetails(DccStatusDetails.ERROR_DCC_QUERY_CLIENT);
                DccSelectionFragment.this.dccDetails.setDccLookupStatus(DccLookupStatus.UNKNOWN);
                DccSelectionFragment.this.completionListener.onApproved();
            }
        });
    }

    private void requestDccSelection(final DefaultTransaction dccTransaction) {
        // Set before the accessory asks, so listeners see the transaction waiting for the
        // shopper's choice.
        transaction.propagateStateChange(TransactionState.AWAITING_DCC_SELECTION);

        // dccTransaction is the transaction handed back by the lookup listener, cast from its
        // callback parameter.
        transaction.getAccessory().getInteractionModule().requestDccSelection(dccTransaction, new DccSelectionRequestListener() {
            @Override
            public void originalSelected(Transaction transaction) {
                dccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_BY_SHOPPER);
                completionListener.onApproved();
            }

            @Override
            public void convertedSelected(Transaction transaction) {
                dccDetails.setStatusDetails(DccStatusDetails.APPLIED);
                completionListener.onApproved();
            }

            @Override
            public void timeout(Transaction transaction) {
                // A timeout is treated like choosing the original currency, and the payment is
                // approved.
                dccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_BY_SHOPPER);
                completionListener.onApproved();
            }

            @Override
            public void aborted(Transaction transaction) {
                dccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_BY_SHOPPER);
                // The one path that declines: the shopper aborted the selection.
                completionListener.onDeclined();
            }

            @Override
            public void failure(Transaction transaction, MposError error) {
                String m = String.format("failure with an error %s", error.toString());
                dccDetails.setStatusDetails(DccStatusDetails.ERROR_DCC_QUERY_CLIENT);
                // A selection failure is recorded as a client error but still approves, without
                // conversion.
                completionListener.onApproved();
            }
        });
    }
}
