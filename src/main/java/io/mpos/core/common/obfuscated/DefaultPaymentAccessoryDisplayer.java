/*
 * Turns the workflows' screen requests into PaymentDisplayModule calls, wrapping each pair of
 * callbacks in a success/failure listener from GenericOperationSuccessFailureListenerFactory.
 * Status prompts pass the transaction's status details code, workflow (or null), amount and
 * currency, read at the moment of the call. Failures take one of three paths: continueOrFail maps
 * them to ERROR_TERMINAL_ERROR, showProcessing hands them straight to an accessory listener, and
 * showCompletedTransactionWithType runs its continuation either way. PIN updates skip the module
 * and go to the accessory's own display module.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;

import javax.inject.Inject;

/**
 * Shows the payment screens through a PaymentDisplayModule. Screens that end a payment (completed
 * transaction) never stop the flow on a display failure; screens before a step report it.
 */
public class DefaultPaymentAccessoryDisplayer implements PaymentAccessoryDisplayer {

    /**
     * One shared zero-length array, so no call allocates one and nothing can write into it.
     */
    private static final String[] NO_SCREEN_OVERRIDE = new String[0];

    /**
     * Protected, so subclasses reach the same module.
     */
    protected final PaymentDisplayModule displayModule;

    public DefaultPaymentAccessoryDisplayer() {
        // Without injection, a new PaymentTextDisplayerHelperCommon serves as the display module.
        this(new PaymentTextDisplayerHelperCommon());
    }

    /**
     * The constructor that DefaultPaymentAccessoryDisplayerFactory calls.
     */
    @Inject
    public DefaultPaymentAccessoryDisplayer(PaymentDisplayModule displayModule) {
        this.displayModule = displayModule;
    }

    @Override
    public void showPinInformation(PaymentAccessory accessory, PinInformation pinInformation) {
        // No screen override: the accessory shows its own PIN entry screen for the information.
        accessory.getDisplayModule().displayPinUpdate(pinInformation, NO_SCREEN_OVERRIDE, null);
    }

    @Override
    public void showProcessingTransaction(PaymentAccessory accessory, TransactionType transactionType, Runnable onShown, BigDecimal amount, Currency currency, GenericOperationFailureListener<TransactionStatusDetailsCodes> failureListener) {
        // A failure of the charge prompt reaches failureListener as ERROR_TERMINAL_ERROR and
        // onShown is not run.
        displayModule.showChargePrompt(accessory, continueOrFail(onShown, failureListener), LocalizationPrompt.PROCESSING_TRANSACTION, transactionType, amount, currency);
    }

    @Override
    public void showProcessing(PaymentAccessory accessory, Runnable onShown, GenericOperationFailureListener<Accessory> failureListener) {
        // This failure listener is typed on Accessory, so the module's failure is passed on
        // without a status code; the prompt argument of success is ignored.
        displayModule.showPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (source, prompt) -> onShown.run(),
                failureListener), LocalizationPrompt.PROCESSING_TRANSACTION);
    }

    @Override
    public void showRemoveCardWithStatusAndType(PaymentAccessory accessory, Transaction transaction, TransactionType transactionType, Runnable onShown, GenericOperationFailureListener<TransactionStatusDetailsCodes> failureListener) {
        // The type is passed separately, so the prompt may show a type other than
        // transaction.getType().
        displayModule.showStatusPrompt(accessory, continueOrFail(onShown, failureListener), LocalizationPrompt.REMOVE_CARD_WITH_STATUS,
                transaction.getStatusDetails().getCode(), transactionType, DefaultTransaction.getWorkflowOrNull(transaction), transaction.getAmount(), transaction.getCurrency());
    }

    @Override
    public void showCompletedTransaction(PaymentAccessory accessory, Transaction transaction, Runnable then) {
        // Uses the transaction's own type.
        showCompletedTransactionWithType(accessory, transaction, transaction.getType(), then);
    }

    @Override
    public void showCompletedTransactionWithType(PaymentAccessory accessory, Transaction transaction, TransactionType transactionType, Runnable then) {
        // Both branches run then and the error is dropped, so a display failure never stops the
        // flow here.
        displayModule.showStatusPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (source, prompt) -> then.run(),
                        (source, error) -> then.run()),
                LocalizationPrompt.COMPLETED_WITH_STATUS, transaction.getStatusDetails().getCode(), transactionType, DefaultTransaction.getWorkflowOrNull(transaction), transaction.getAmount(), transaction.getCurrency());
    }

    @Override
    public void showCompletedTransactionOrFail(PaymentAccessory accessory, Transaction transaction, Runnable onShown, GenericOperationFailureListener<TransactionStatusDetailsCodes> failureListener) {
        // The same prompt as showCompletedTransactionWithType, but a display failure goes to
        // failureListener and onShown is skipped.
        displayModule.showStatusPrompt(accessory, continueOrFail(onShown, failureListener), LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(), transaction.getType(), DefaultTransaction.getWorkflowOrNull(transaction), transaction.getAmount(), transaction.getCurrency());
    }

    /**
     * Success runs the continuation; a display failure is reported as ERROR_TERMINAL_ERROR.
     */
    private static GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> continueOrFail(Runnable onShown, GenericOperationFailureListener<TransactionStatusDetailsCodes> failureListener) {
        // If the module reports failure with error e,
        // failureListener.onOperationFailure(ERROR_TERMINAL_ERROR, e) is called and onShown never
        // runs.
        return GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (source, prompt) -> onShown.run(),
                (source, error) -> failureListener.onOperationFailure(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error));
    }
}
