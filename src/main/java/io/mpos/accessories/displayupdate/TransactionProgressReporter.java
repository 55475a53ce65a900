/*
 * Sends transaction progress to a payment accessory's display. PIN information and the contactless
 * indicator go straight to two display helpers. Prompts go through report, which formats the
 * transaction amount for the prompt text. reportAdditionalInfo shows a queue of info screens one
 * after another: each next report is started from the previous report's result callback, and the
 * caller is signalled only once the queue is empty.
 */
package io.mpos.accessories.displayupdate;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.infoscreen.AdditionalInfo;
import io.mpos.accessories.displayupdate.infoscreen.InformationToDisplay;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.core.common.obfuscated.DefaultPaymentAccessoryDisplayer;
import io.mpos.core.common.obfuscated.PaymentAccessoryDisplayer;
import io.mpos.core.common.obfuscated.PaymentDisplayModule;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.shared.accessories.modules.listener.EmptySuccessListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Transaction;

public class TransactionProgressReporter {

    private static final String TAG = "TransactionProgressReporter";
    /**
     * Each reporter creates its own displayer and display module. PIN information goes to the
     * displayer, while prompts and the contactless indicator go to the module.
     */
    private PaymentAccessoryDisplayer paymentTextDisplayer = new DefaultPaymentAccessoryDisplayer();
    private PaymentDisplayModule paymentTextDisplayerHelper = new PaymentTextDisplayerHelperCommon();


    /**
     * A single shared listener whose success and failure callbacks do nothing, used when the
     * caller does not need the outcome.
     */
    private static final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> ignoreResults =
            GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((operator, data) -> {
            }, (operator, error) -> {
            });

    public void reportPinInformation(PaymentAccessory accessory, DefaultPinInformation pinInformation) {
        paymentTextDisplayer.showPinInformation(accessory, pinInformation);
    }

    public void reportContactlessIndicatorState(PaymentAccessory accessory, ContactlessIndicatorState state) {
        paymentTextDisplayerHelper.setContactlessIndicator(accessory, state);
    }

    /**
     * Shows the prompt and discards the outcome.
     */
    public void report(final PaymentAccessory accessory, final Transaction transaction, final LocalizationPrompt prompt){
        report(accessory, transaction, prompt, ignoreResults);
    }

    public void report(final PaymentAccessory accessory, final Transaction transaction, final LocalizationPrompt prompt,
                       GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener) {

        // A one-element argument array that holds the amount formatted with the transaction's
        // currency, or an empty string when there is no transaction.
        String[] amountArgs = {(transaction == null) ? "" :
                new CurrencyWrapper(transaction.getCurrency()).formatAmountAndCurrency(transaction.getAmount())};

        // When there is no transaction, the amount and currency are passed as null.
        paymentTextDisplayerHelper.showAmountPrompt(accessory, listener, prompt,
                (transaction == null) ? null : transaction.getAmount(),
                (transaction == null) ? null : transaction.getCurrency(), amountArgs);
    }

    public void reportAdditionalInfo(PaymentAccessory accessory, Transaction transaction, AdditionalInfo additionalInfo, EmptySuccessListener listener) {
        // A null or empty queue completes at once, without any display call.
        if (additionalInfo != null && additionalInfo.hasNext()) {
            InformationToDisplay info = additionalInfo.popNextInfo();

            report(accessory, transaction, info.getLocalizationPrompt(), new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
                // Keeps a reference to this anonymous listener so that each next report reuses it,
                // which keeps the chain going.
                private GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> innerListener = this;

                @Override
                public void onOperationFailure(Accessory operator, MposError error) {
                    // On failure, the next item is shown at once with no wait, so a failed screen
                    // does not stop the queue.
                    continueAfterShowingInfo(additionalInfo, accessory);
                }

                @Override
                public void onOperationSuccess(Accessory operator, LocalizationPrompt data) {
                    // Task.delay waits for the display time of info, the item popped before the
                    // first report, and then moves on to the next item.
                    Task.delay(info.getDisplayTime()).continueWith(task -> {
                        continueAfterShowingInfo(additionalInfo, accessory);
                        return null;
                    });
                }

                private void continueAfterShowingInfo(AdditionalInfo additionalInfo, PaymentAccessory accessory) {
                    // Pops the next item and shows it with the same listener. When the queue is
                    // empty, the caller's listener gets its single success call.
                    if (additionalInfo.hasNext()) {
                        InformationToDisplay info = additionalInfo.popNextInfo();
                        TransactionProgressReporter.this.report(accessory, transaction, info.getLocalizationPrompt(), innerListener);
                    } else {
                        listener.onOperationSuccess();
                    }
                }
            });

        } else {
            listener.onOperationSuccess();
        }
    }
}
