/*
 * Shows transaction progress on a payment accessory: PIN information, contactless indicator state,
 * localized prompts and queued information screens. PIN information goes through one displayer,
 * and the other displays go through a second one. Each prompt call takes the formatted amount and
 * currency from the transaction. reportAdditionalInfo takes screens from an AdditionalInfo one at
 * a time. It shows each screen through report and keeps it up for its display time before showing
 * the next one. When the queue is empty, it calls the caller's listener.
 */
package io.mpos.accessories.displayupdate;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.infoscreen.AdditionalInfo;
import io.mpos.accessories.displayupdate.infoscreen.InformationToDisplay;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.core.common.obfuscated.CompletionNotifier;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelper;
import io.mpos.core.common.obfuscated.PaymentTextDisplayer;
import io.mpos.core.common.obfuscated.PaymentTextDisplayer2;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ContactlessIndicatorState;
import io.mpos.shared.accessories.modules.listener.EmptySuccessListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.transactions.BaseTransaction;
import io.mpos.shared.transactions.CurrencyWrapper;

public class TransactionProgressReporter {
    private static final String TAG = TransactionProgressReporter.class.getSimpleName();

    /**
     * Only PIN information uses this displayer; contactless indicator state and transaction
     * prompts use the second field.
     */
    private PaymentTextDisplayer paymentTextDisplayer = new PaymentTextDisplayer2();
    private CompletionNotifier paymentTextDisplayerHelper = new PaymentTextDisplayerHelper();

    public void reportPinInformation(final PaymentAccessory accessory, final DefaultPinInformation pinInformation) {
        paymentTextDisplayer.displayPinInformation(accessory, pinInformation);
    }

    public void reportContactlessIndicatorState(final PaymentAccessory accessory, final ContactlessIndicatorState indicatorState) {
        paymentTextDisplayerHelper.displayContactlessIndicatorState(accessory, indicatorState);
    }

    /**
     * Call this method to provide information to the user complying to one of the prompts in {@link LocalizationPrompt}.
     */
    public void report(final PaymentAccessory accessory, final BaseTransaction transaction, final LocalizationPrompt prompt) {
        // Uses the shared no-op listener, so callers of this overload get no result or error.
        report(accessory, transaction, prompt, ignoreResults);
    }

    /**
     * Both callbacks do nothing and keep no state, so one static instance serves every reporter.
     */
    private static final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> ignoreResults =
            GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                    (accessory, localizationPrompt) -> {},
                    (accessory, mposError) -> {}
            );

    /**
     * Call this method to provide information to the user complying to one of the prompts in {@link LocalizationPrompt}.
     */
    public void report(final PaymentAccessory accessory, final BaseTransaction transaction, final LocalizationPrompt prompt, final GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> listener) {
        // The array has a single format argument: the amount formatted with the transaction's
        // currency. With a null transaction it holds an empty string, and the amount and currency
        // are passed as null.
        final String[] currencyArgs = new String[1];
        currencyArgs[0] = (transaction == null) ? "" : new CurrencyWrapper(transaction.getCurrency()).formatAmountAndCurrency(transaction.getAmount());
        paymentTextDisplayerHelper.displayTransactionPrompt(accessory, listener, prompt, (transaction == null) ? null : transaction.getAmount(), (transaction == null) ? null : transaction.getCurrency(), currencyArgs);
    }

    /**
     * Shows each pending info screen in turn and notifies the listener once none is left.
     */
    public void reportAdditionalInfo(final PaymentAccessory accessory, final BaseTransaction transaction, final AdditionalInfo additionalInfo, final EmptySuccessListener listener) {
        // With null or empty info, the listener succeeds at once and nothing is shown.
        if (additionalInfo == null || !additionalInfo.hasNext()) {
            listener.onOperationSuccess();
            return;
        }
        // Screens come out in AdditionalInfo's fixed order, so the PIN status screen comes before
        // the test card screen.
        final InformationToDisplay info = additionalInfo.popNextInfo();
        report(accessory, transaction, info.getLocalizationPrompt(), new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {
            // Holds this same anonymous listener, so each following screen reports back to it and
            // the screens run as a chain until the queue is empty.
            private GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> innerListener = this;
            @Override
            public void onOperationFailure(Accessory operator, MposError error) {
                continueAfterShowingInfo(additionalInfo, accessory);
            }

            @Override
            public void onOperationSuccess(Accessory operator, LocalizationPrompt data) {
                // Keeps the shown prompt up for the screen's display time in milliseconds. The
                // next screen starts only when the delay has finished.
                Task.delay(info.getDisplayTime()).continueWith(task -> {
                    continueAfterShowingInfo(additionalInfo, accessory);
                    return null;
                });
            }

            private void continueAfterShowingInfo(AdditionalInfo additionalInfo, PaymentAccessory accessory) {
                // The caller's listener succeeds once, after the last screen, even if some
                // displays failed along the way.
                if (additionalInfo.hasNext()) {
                    InformationToDisplay nextInfo = additionalInfo.popNextInfo();
                    report(accessory, transaction, nextInfo.getLocalizationPrompt(), innerListener);
                } else {
                    listener.onOperationSuccess();
                }
            }
        });
    }

}
