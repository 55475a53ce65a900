/*
 * Runs the signature step of a payment. start moves the transaction to awaiting signature and
 * shows an amount prompt, which also asks the customer to remove the card when quick chip is on
 * and a card is present. On prompt success, it requests a customer signature action from the
 * workflow on a background task. The response arrives through onTransactionAction: an unverified
 * signature reports false, while an on-receipt signature or a compressed digital image is set
 * through a signature wrapper on the payment details and reports true. Missing images and
 * compression errors go to notifyFailure, and each stage returns early once processingState is
 * ABORT.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.TransactionActionCustomerSignatureResponse;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class RequestSignatureFragment extends WorkflowFragment {


    /**
     * Receives the verified outcome; when null, results are dropped silently.
     */
    private final BooleanCallback resultListener;
    /**
     * Compresses the raw signature bytes before they are stored as a digital signature.
     */
    private AbstractImageHelper imageHelper;
    private PaymentDisplayModule promptRunner;

    public RequestSignatureFragment(final DefaultTransaction transaction,
                                     final AbstractPaymentWorkflow paymentWorkflow,
                                     final AbstractImageHelper imageHelper,
                                     final BooleanCallback resultListener,
                                     final DefaultTransactionListener transactionListener,
                                     final PaymentDisplayModule promptRunner,
                                     final Profiler profiler){

        super(transaction, paymentWorkflow, transactionListener, profiler);

        this.resultListener = resultListener;
        this.imageHelper = imageHelper;
        this.promptRunner = promptRunner;
    }

    @Override
    public void start() {
        requestSignature();
    }

    @Override
    public void onTransactionAction(TransactionAction action, TransactionActionResponse response) {
        handleSignatureResponse(action, response);
    }

    private void requestSignature() {
        if (processingState == StepStatus.ABORT) return;

        final AbstractPaymentAccessory accessory = transaction.getAccessory();

        boolean quickChipRemoveCard = isQuickChipEnabled() && transaction.getAccessory().isCardPresent();

        // Set before the prompt, so listeners see awaiting signature while it is shown.
        transaction.propagateStateChange(TransactionState.AWAITING_SIGNATURE);

        final LocalizationPrompt prompt = quickChipRemoveCard ? LocalizationPrompt.REMOVE_CARD_WITH_SIGNATURE : LocalizationPrompt.PROVIDE_SIGNATURE;

        // Prompt failure goes to notifyFailure and no signature action is requested.
        promptRunner.showAmountPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (accessory1, prompt1) -> requestSignatureAction(),
                (accessory1, mposError) -> notifyFailure(mposError)),
                prompt, transaction.getAmount(), transaction.getCurrency());
    }

    private void requestSignatureAction() {
        if (processingState == StepStatus.ABORT) return;

        // The action is requested on a Bolts background task, so the prompt's success callback
        // returns without waiting for the workflow.
        Task.callInBackground(() -> {
            getWorkflow().requestAction(TransactionAction.CUSTOMER_SIGNATURE, null);
            return null;
        });
    }

    private void handleSignatureResponse(TransactionAction action, TransactionActionResponse response) {
        if (processingState == StepStatus.ABORT) return;

        // Only customer signature answers of the matching response type are handled; anything else
        // is ignored with no result.
        if (action != TransactionAction.CUSTOMER_SIGNATURE) return;

        if (!(response instanceof TransactionActionCustomerSignatureResponse)) return;

        TransactionActionCustomerSignatureResponse castResponse = (TransactionActionCustomerSignatureResponse) response;

        // An unverified signature reports false without touching the payment details.
        if (!castResponse.isVerified()) {
            notifyResult(false);
            return;
        }

        // A digital signature needs image bytes; an on-receipt one does not. Example: a verified
        // response, not on receipt, with a zero-length array fails here.
        if (!castResponse.isOnReceipt() && (castResponse.getSignature() == null || castResponse.getSignature().length == 0)) {
            notifyFailure(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, "Signature is null or empty"));
            return;
        }

        DefaultPaymentDetails paymentDetails = ((DefaultPaymentDetails) transaction.getPaymentDetails());
        PaymentDetailsSignatureWrapper signatureWrapper = new PaymentDetailsSignatureWrapper(paymentDetails);

        if (castResponse.isOnReceipt()) {
            signatureWrapper.setType(PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT);
        } else {
            byte[] compressedSignature = compressSignature(castResponse.getSignature());

            // A null image ends the step without a result; when compression threw,
            // compressSignature has already called notifyFailure.
            if (compressedSignature == null) {
                return;
            }

            signatureWrapper.setType(PaymentDetailsSignatureWrapper.SignatureType.DIGITAL);
            signatureWrapper.setSignature(compressedSignature);
        }
        notifyResult(true);
    }

    /**
     * Returns the compressed image, or null if compression threw. MposRuntimeException and
     * OutOfMemoryError mark the transaction ERROR_INVALID_CUSTOMER_SIGNATURE and report a failure.
     * Any other throwable is logged and reported as a failure.
     */
    private byte[] compressSignature(byte[] signatureImage) {
        byte[] returnValue = null;
        try {
            returnValue = imageHelper.compressImage(signatureImage);
        } catch (MposRuntimeException e) {
            // The status code is set on the transaction before notifyFailure runs.
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_INVALID_CUSTOMER_SIGNATURE);
            notifyFailure(e.getError());
        } catch (OutOfMemoryError e) {
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_INVALID_CUSTOMER_SIGNATURE);
            Log.e("RequestSignaturePaymentWorkflowFragment", "Provided signature triggered an exception. " + e.getMessage());
            notifyFailure(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, "Provided signature triggered an exception. " + e.getMessage()));
        } catch (Throwable e) {
            Log.e("RequestSignaturePaymentWorkflowFragment", "Unhandled exception: " + e.getMessage());
            notifyFailure(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, "Unhandled exception: " + e.getMessage()));
        }
        return returnValue;
    }

    public void notifyResult(final boolean result) {
        // Checked again because the response can arrive after the step was aborted.
        if (processingState == StepStatus.ABORT) return;

        if (resultListener != null) {
            resultListener.success(result);
        }
    }

}
