package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;

/**
 * Display operations on a payment accessory. Most take a listener that receives the shown prompt,
 * or failure, once the accessory has handled the request.
 */
public interface PaymentDisplayModule {

    /**
     * Returns the localized prompts for the given transaction type, workflow and prompt.
     */
    String[] getLocalizedPrompts(TransactionType transactionType, TransactionWorkflowType workflow, LocalizationPrompt prompt, String... arguments);

    /**
     * Same as getLocalizedPrompts, but the prompts are resolved for the given accessory.
     */
    String[] getLocalizedPromptsForAccessory(PaymentAccessory accessory, TransactionType transactionType, TransactionWorkflowType workflow, LocalizationPrompt prompt, String... arguments);

    /**
     * Shows a prompt together with an amount and currency. Unlike showChargePrompt, it takes no
     * transaction type.
     */
    void showAmountPrompt(PaymentAccessory accessory, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, final LocalizationPrompt prompt, BigDecimal amount, Currency currency, final String... arguments);

    /**
     * Shows the localized prompt on the accessory.
     */

    void showPrompt(PaymentAccessory accessory, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, final LocalizationPrompt prompt, final String... arguments);

    /**
     * Shows a prompt with amount and currency for the given transaction type.
     */
    void showChargePrompt(PaymentAccessory accessory, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, final LocalizationPrompt prompt, final TransactionType transactionType, BigDecimal amount, Currency currency, final String... arguments);


    /**
     * Shows a prompt with amount and currency for the given transaction type and workflow.
     */
    void showWorkflowPrompt(PaymentAccessory accessory, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, final LocalizationPrompt prompt, final TransactionType transactionType, final TransactionWorkflowType workflow, BigDecimal amount, Currency currency, final String... arguments);

    /**
     * The listener reports the LocalizationPrompt that was shown, while the content comes from
     * htmlData and htmlArguments.
     */
    void showHtmlPrompt(PaymentAccessory accessory, final LocalizationPrompt prompt, final DisplayHtmlData htmlData, String[] htmlArguments, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener);

    /**
     * Shows a status prompt for the given parameters.
     */
    void showStatusPrompt(PaymentAccessory accessory, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, final LocalizationPrompt prompt, final TransactionStatusDetailsCodes statusCodes, TransactionType transactionType, TransactionWorkflowType workflow, BigDecimal amount, Currency currency);

    /**
     * Shows a status prompt for the given parameters and arguments.
     */
    void showStatusPromptWithArgs(PaymentAccessory accessory, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener, final LocalizationPrompt prompt, final TransactionStatusDetailsCodes statusCodes, TransactionType transactionType, TransactionWorkflowType workflow, BigDecimal amount, Currency currency, final String... arguments);


    /**
     * Takes no listener, so the caller gets no completion or failure callback.
     */
    void showPromptForType(PaymentAccessory accessory,final LocalizationPrompt prompt, final TransactionWorkflowType workflow, final TransactionType transactionType, final String... arguments);

    /**
     * Unlike the other display methods, the listener's success value is a String array instead of
     * a LocalizationPrompt.
     */
    void showHtmlDisplay(PaymentAccessory accessory, final DisplayHtmlData htmlData, String[] htmlArguments, final GenericOperationSuccessFailureListener<Accessory, String[]> listener);


    /**
     * Sets the contactless indicator of the accessory to the given state.
     *
     * @param state the state to set
     */
    void setContactlessIndicator(PaymentAccessory accessory, ContactlessIndicatorState state);

}
