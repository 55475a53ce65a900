/*
 * Routes each card-processing event of the offline chip charge either to a method of
 * PaymentOfflineIccChargeWorkflow or to a ProcessingStartListener that the constructor builds once
 * from the same workflow's transaction, profiler, card removal helper, display helper and
 * processing options. Approval and decline both end in the workflow's payment fragment; only
 * approval first copies the TC data onto the receipt. Every other callback passes its arguments
 * and, for the boolean ones, its answer through unchanged, so the offline charge behaves there
 * exactly as the delegate does.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.List;
import java.util.Locale;

/**
 * Card-processing listener of the offline chip charge. The online authorization request, the
 * application selection and the card's outcome go to the workflow's own steps; every other event
 * is handled as in the chip charge (ProcessingStartListener).
 */
class CardProcessingStartListener implements CardProcessingStartTransactionListener {

    /**
     * Receives the online authorization, the application list and the start of the payment
     * fragment, and supplies every collaborator of the chip listener.
     */
    private final PaymentOfflineIccChargeWorkflow workflow;
    /**
     * Kept for the life of this listener, so every delegated event reaches the same
     * ProcessingStartListener and whatever state it holds between events.
     */
    private final CardProcessingStartTransactionListener chipListener;

    CardProcessingStartListener(PaymentOfflineIccChargeWorkflow workflow) {
        this.workflow = workflow;
        // The workflow's transaction, profiler, card removal helper and display helper are read
        // once here, so they must already be set when this listener is built. The workflow itself
        // is the last argument, so the delegate's callbacks also reach the offline workflow.
        this.chipListener = new ProcessingStartListener(workflow.transaction, workflow.getProfiler(), workflow.cardRemovalHelper,
                workflow.paymentTextDisplayerHelper, workflow.getConfiguration().getProcessingOptionsContainer(), workflow);
    }

    @Override
    public void onlineAuthorization(PaymentAccessory paymentAccessory, DefaultTransaction transaction) {
        // The transaction handed in by the card module is passed on, not workflow.transaction; the
        // accessory is not used.
        workflow.onOnlineAuthorized(transaction);
    }

    @Override
    public void appSelection(PaymentAccessory paymentAccessory, DefaultTransaction transaction, List<ApplicationInformation> appList) {
        // Only the application list goes on; which application is used is left to the workflow.
        workflow.selectApplication(appList);
    }

    /**
     * The TC data goes onto the receipt; the payment fragment then records the transaction and
     * its outcome decides approval, signature or decline.
     */
    @Override
    public void approved(PaymentAccessory paymentAccessory, DefaultTransaction transaction) {
        // The cast requires the payment details to be DefaultPaymentDetails; any other type throws
        // ClassCastException before the receipt is touched.
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        PaymentHelper.applyReceiptDetailsFromIccData(wrapper.getDataTc(), transaction);
        // Runs after the receipt fields are filled, so the payment fragment already sees the TC
        // data.
        workflow.startPaymentFragment();
    }

    @Override
    public void declined(PaymentAccessory paymentAccessory, DefaultTransaction transaction) {
        // No ICC data goes onto the receipt here; the decline's outcome is left to the payment
        // fragment.
        workflow.startPaymentFragment();
    }

    @Override
    public void accountSelection() {
        chipListener.accountSelection();
    }

    @Override
    public void cancel(PaymentAccessory paymentAccessory, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason reason) {
        chipListener.cancel(paymentAccessory, transaction, reason);
    }

    @Override
    public void emvError(PaymentAccessory paymentAccessory, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        chipListener.emvError(paymentAccessory, transaction, errorType, fallbackStatus);
    }

    @Override
    public void pinUpdate(PaymentAccessory paymentAccessory, DefaultTransaction transaction, PinInformation pinInformation, String[] lastError) {
        chipListener.pinUpdate(paymentAccessory, transaction, pinInformation, lastError);
    }

    @Override
    public boolean continueAfterIdentification(PaymentAccessory paymentAccessory, DefaultTransaction transaction) {
        // The delegate's answer decides whether processing continues after identification.
        return chipListener.continueAfterIdentification(paymentAccessory, transaction);
    }

    @Override
    public void identified(PaymentAccessory paymentAccessory, DefaultTransaction transaction) {
        chipListener.identified(paymentAccessory, transaction);
    }

    @Override
    public boolean dccSelection(PaymentAccessory paymentAccessory, DefaultTransaction transaction) {
        // The delegate's answer is returned as is.
        return chipListener.dccSelection(paymentAccessory, transaction);
    }

    @Override
    public void failure(PaymentAccessory paymentAccessory, DefaultTransaction transaction, MposError error) {
        chipListener.failure(paymentAccessory, transaction, error);
    }

    @Override
    public void alternativeCard(PaymentAccessory paymentAccessory, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation information, boolean supportsBiometry) {
        chipListener.alternativeCard(paymentAccessory, transaction, cardType, information, supportsBiometry);
    }

    @Override
    public void manualApplicationSelection(PaymentAccessory paymentAccessory, DefaultTransaction transaction) {
        chipListener.manualApplicationSelection(paymentAccessory, transaction);
    }

    @Override
    public void switchToShopperLanguage(List<Locale> supportedDeviceLanguages, List<Locale> supportedShopperLanguages, Runnable completion) {
        chipListener.switchToShopperLanguage(supportedDeviceLanguages, supportedShopperLanguages, completion);
    }
}
