/*
 * Requests a PIN from the accessory's card processing module and stores the returned data on the
 * transaction's payment details. AWAITING_PIN is propagated first. On success the PIN block, KSN
 * and MAC values are written hex-encoded into either the magstripe or the ICC information, then
 * success is reported. Cancel, timeout and card removal all report cancel, failure forwards the
 * error, and bypass goes to onPinBypass. The shorter constructor defaults to the magstripe target.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.TransactionState;

public class PinRequestWorkflow extends WorkflowFragment {

    /**
     * Passed to requestPIN to tell the accessory whether the shopper may skip PIN entry.
     */
    private boolean allowBypass;
    /**
     * Chooses the destination for the PIN data: magstripe information when true, ICC information
     * when false.
     */
    private boolean magstripe;

    public PinRequestWorkflow(DefaultTransaction transaction,AbstractPaymentWorkflow paymentWorkflow,
                              boolean allowBypass,
                              DefaultTransactionListener callback,
                              Profiler profiler) {

        // Delegates with magstripe set to true, so callers that omit the flag store PIN data as
        // magstripe information.
        this(transaction, paymentWorkflow, allowBypass, true, callback, profiler);

    }

    public PinRequestWorkflow(DefaultTransaction transaction,
                              AbstractPaymentWorkflow paymentWorkflow,
                              boolean allowBypass,
                              boolean magstripe,
                              DefaultTransactionListener callback,
                              Profiler profiler) {

        super(transaction, paymentWorkflow, callback, profiler);

        this.allowBypass = allowBypass;
        this.magstripe = magstripe;

    }

    @Override
    public void start() {
        requestPin();
    }

    private void requestPin() {

        // The state change is sent before the accessory is asked, so listeners see AWAITING_PIN
        // while entry is pending.
        transaction.propagateStateChange(TransactionState.AWAITING_PIN);

        transaction.getAccessory().getCardProcessingModule().requestPIN(transaction, allowBypass, new CardProcessingRequestPINListener() {

            @Override
            public void success(PaymentAccessory accessory, DefaultTransaction transaction, byte[] pinData, byte[] ksnData, byte[] macData, byte[] macKsn) {
                String msg = "having a pin=" + ByteHelper.toHexShortString(pinData) +
                        " ksn=" + ByteHelper.toHexShortString(ksnData);

                if (magstripe) {
                    PaymentDetailsMagstripeWrapper mswrapper = new PaymentDetailsMagstripeWrapper(transaction.getPaymentDetails());
                    MagstripeInformation magstripeInformation = mswrapper.getMagstripeInformation();

                    // The magstripe branch writes all four values with no null checks, unlike the
                    // ICC branch below.
                    magstripeInformation.setPinData(ByteHelper.toHexShortString(pinData));
                    magstripeInformation.setPinKSN(ByteHelper.toHexShortString(ksnData));
                    magstripeInformation.setMacData(ByteHelper.toHexShortString(macData));
                    magstripeInformation.setMacKSN(ByteHelper.toHexShortString(macKsn));
                } else {
                    PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
                    IccInformation iccInformation = wrapper.getIccInformation();

                    iccInformation.setPinData(ByteHelper.toHexShortString(pinData));
                    iccInformation.setPinKSN(ByteHelper.toHexShortString(ksnData));

                    // MAC data is optional for ICC; a null array leaves the existing MAC field
                    // unchanged.
                    if (macData != null){
                        iccInformation.setMacData(ByteHelper.toHexShortString(macData));
                    }

                    if (macKsn != null){
                        iccInformation.setMacKSN(ByteHelper.toHexShortString(macKsn));
                    }

                }

                // Success is reported only after the data is written, so the next stage finds it
                // on the payment details.
                notifySuccess();
            }

            @Override
            public void cancel(PaymentAccessory accessory, DefaultTransaction transaction) {
                notifyCancel();
            }

            @Override
            public void bypass(PaymentAccessory accessory, DefaultTransaction transaction) {
                onPinBypass();
            }

            @Override
            public void failure(PaymentAccessory accessory, DefaultTransaction transaction, MposError error) {
                notifyFailure(error);
            }

            // A timeout and a removed card are reported exactly like a shopper cancel, with no
            // separate error.
            @Override
            public void timeout(PaymentAccessory accessory, DefaultTransaction transaction) {
                notifyCancel();
            }

            @Override
            public void cardRemoved(PaymentAccessory accessory, DefaultTransaction transaction) {
                notifyCancel();
            }
            
        });
    }

    /**
     * A bypass is reported as onPinBypass. Nothing is sent after an abort or when no callback is set.
     */
    private void onPinBypass() {

        if (processingState == StepStatus.ABORT) {
            return;
        }

        if (callback != null) {
            callback.onPinBypass();
        }

    }

}
