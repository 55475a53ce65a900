/*
 * Handles the customer-signature step of a payment. It sets the transaction to the
 * awaiting-signature state and may show a prompt on the accessory. It then asks the workflow for
 * the CUSTOMER_SIGNATURE action on a background thread and interprets the response that arrives
 * through onAction. A verified response is recorded on the payment details as on-receipt, skipped
 * or a compressed digital image, then reported as true to the result listener; an unverified one
 * is reported as false. Each entry point returns early once the inherited continueOrAbort flag is
 * ABORT, so callbacks that arrive after an abort have no effect.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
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

/**
 * fragment for dealing with signature information
 */

public class SignaturePaymentWorkflowFragment extends AbstractTransactionFlow {

    /**
     * May be null; notifyResult then reports nothing.
     */
    private final BooleanResultListener resultListener;
    private final AbstractImageHelper imageHelper;
    private final CompletionNotifier signaturePrompter;

    public SignaturePaymentWorkflowFragment(DefaultTransaction transaction, AbstractPaymentWorkflow workflow, AbstractImageHelper imageHelper,
                                            BooleanResultListener resultListener, FragmentListener listener, CompletionNotifier signaturePrompter, Profiler profiler) {
        super(transaction, workflow, listener, profiler);
        this.resultListener = resultListener;
        this.imageHelper = imageHelper;
        this.signaturePrompter = signaturePrompter;
    }

    @Override
    public void start() {
        requestSignature();
    }

    @Override
    public void onAction(TransactionAction action, TransactionActionResponse response) {
        handleSignatureResponse(action, response);
    }

    private void requestSignature() {
        // Checked first so an aborted flow neither moves to AWAITING_SIGNATURE nor shows a prompt.
        if (continueOrAbort == ContinueOrAbort.ABORT) {
            return;
        }

        PaymentAccessory paymentAccessory = transaction.getAccessory();
        // Card removal is asked for only when the flow requires it and a card is still in the
        // accessory. The flag only picks between the two prompt texts below.
        boolean removeCard = isCardRemovalRequired() && transaction.getAccessory() != null && transaction.getAccessory().isCardPresent();
        transaction.propagateStateChange(TransactionState.AWAITING_SIGNATURE);
        // Accessories with the ANDROID_EMBEDDED feature get no prompt here and go straight to the
        // signature action; removeCard is then not used.
        if(paymentAccessory.getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.ANDROID_EMBEDDED)) {
            requestCustomerSignatureAction();
        } else {
            LocalizationPrompt prompt = removeCard ? LocalizationPrompt.REMOVE_CARD_WITH_SIGNATURE : LocalizationPrompt.PROVIDE_SIGNATURE;
            // The action is requested only after the prompt has been shown successfully; a display
            // failure errors the transaction instead.
            signaturePrompter.displayPrompt(paymentAccessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((connectedAccessory, data) -> {
                        requestCustomerSignatureAction();
                }, (connectedAccessory, error) -> {
                        errorTransaction(error);
                }), prompt, transaction.getAmount(), transaction.getCurrency());
        }
    }

    private void requestCustomerSignatureAction() {
        // Checked again because this also runs later from the display callback, and the flow may
        // have been aborted by then.
        if (continueOrAbort == ContinueOrAbort.ABORT) {
            return;
        }
        // The request runs on a bolts background thread, so the accessory callback thread is not
        // held while the workflow handles the action. The answer comes back later through
        // onAction.
        Task.callInBackground(() -> {
			getWorkflow().requestAction(TransactionAction.CUSTOMER_SIGNATURE, null);
			return null;
		});
    }

    private void handleSignatureResponse(TransactionAction action, TransactionActionResponse response) {
        if (continueOrAbort == ContinueOrAbort.ABORT) {
            return;
        }

        // Responses to any other action are ignored, as are responses that are not a
        // TransactionActionCustomerSignatureResponse.
        if (action != TransactionAction.CUSTOMER_SIGNATURE) {
            return;
        }

        if (response instanceof TransactionActionCustomerSignatureResponse) {
            TransactionActionCustomerSignatureResponse customerSignatureResponse = (TransactionActionCustomerSignatureResponse) response;

            // An unverified signature is a normal negative outcome and is reported as false, not
            // as an error.
            if (!customerSignatureResponse.isVerified()) {
                notifyResult(false);
                return;
            }

            // An image is required only when the response says one is expected. For example, an
            // expected image with a zero-length array errors the transaction with
            // TRANSACTION_ACTION_ERROR.
            if (customerSignatureResponse.isSignatureImageExpected() && (customerSignatureResponse.getSignature() == null || customerSignatureResponse.getSignature().length == 0)) {
                errorTransaction(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, "Signature is null or empty"));
                return;
            }

            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            PaymentDetailsSignatureWrapper wrapper = new PaymentDetailsSignatureWrapper(paymentDetails);
            // On-receipt takes precedence over skipped. Only when neither flag is set is the image
            // compressed and stored as DIGITAL.
            if (customerSignatureResponse.isOnReceipt()) {
                wrapper.setType(PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT);
            } else if (customerSignatureResponse.isSkipped()) {
                wrapper.setType(PaymentDetailsSignatureWrapper.SignatureType.SKIPPED);
            } else {
                byte[] compressedSignature = compressSignature(customerSignatureResponse.getSignature());
                // compressSignature has already errored the transaction on failure, so nothing
                // more is reported here.
                if (compressedSignature == null) {
                    return;
                }
                wrapper.setType(PaymentDetailsSignatureWrapper.SignatureType.DIGITAL);
                wrapper.setSignature(compressedSignature);
            }

            notifyResult(true);
        }
    }

    /**
     * Returns null on any failure. MposRuntimeException and OutOfMemoryError set
     * ERROR_INVALID_CUSTOMER_SIGNATURE and error the transaction. Any other Throwable is logged
     * and errors the transaction.
     */
    private byte[] compressSignature(byte[] signature) {
        byte[] result = null;
        try {
            result = imageHelper.compressImage(signature);
        } catch (MposRuntimeException mposRuntimeException) {
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_INVALID_CUSTOMER_SIGNATURE);
            errorTransaction(mposRuntimeException.getError());
        } catch (OutOfMemoryError error){
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_INVALID_CUSTOMER_SIGNATURE);
            Log.e("RequestSignaturePaymentWorkflowFragment", "Provided signature triggered an exception. " + error.getMessage());
            errorTransaction(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, "Provided signature triggered an exception. " + error.getMessage()));
        }
        catch (Throwable t) {
            Log.e("RequestSignaturePaymentWorkflowFragment", "Unhandled exception: " + t.getMessage());
            errorTransaction(new DefaultMposError(ErrorType.TRANSACTION_ACTION_ERROR, "Unhandled exception: " + t.getMessage()));
        }
        return result;
    }


    /**
     * Public so the outcome can also be reported from outside. It stays silent after an abort or
     * when no listener was given.
     */
    public void notifyResult(boolean success) {
        if (continueOrAbort == ContinueOrAbort.ABORT) {
            return;
        }
        if (resultListener != null) {
            resultListener.success(success);
        }
    }
}
