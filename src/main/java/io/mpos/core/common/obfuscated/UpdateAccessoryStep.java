/*
 * Updates a connected accessory through the AccessoryModule and reports a ConnectAccessoryResult.
 * start refuses a second run while inProgress is set, stores the transaction type, accessory and
 * callback, and calls updateAccessory. Update progress is mapped onto connecting-to-accessory
 * details on the shared controller. Completion is dispatched by state: ABORTED reports ABORTED and
 * also ends the whole process as aborted, FAILED shows a generic error prompt through the
 * PaymentDisplayModule and reports FAILED once the prompt finishes, and COMPLETED reports SUCCESS.
 * Abort requests are passed to the AccessoryProcess returned by the module.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionType;

public class UpdateAccessoryStep extends BaseProcessStep implements Abortable {

    private final AccessoryModule accessoryModule;
    /**
     * Replaced on each accepted start; the FAILED path copies it to a local before showing the
     * prompt.
     */
    private CompletionCallback<ConnectAccessoryResult> listener;
    /**
     * Used only to label the progress details posted while the update runs.
     */
    private TransactionType transactionType;
    private Accessory accessory;
    /**
     * Null until updateAccessory returns, so abort calls made before then return false.
     */
    private AccessoryProcess accessoryProcess;
    /**
     * Set under the start lock, and cleared at the end of every completion, whatever the state.
     */
    private boolean inProgress;
    /**
     * Shows the error prompt when the update fails.
     */
    private PaymentDisplayModule presenter;

    public UpdateAccessoryStep(AccessoryModule accessoryModule, StepContext stepContext, PaymentDisplayModule presenter) {
        super("UpdateAccessoryStep", stepContext);
        this.accessoryModule = accessoryModule;
        this.presenter = presenter;
    }

    public synchronized void start(TransactionType transactionType, Accessory accessory, CompletionCallback<ConnectAccessoryResult> listener) {
        super.begin();
        // A second start while an update runs reports FAILED right away and leaves the first run's
        // fields untouched.
        if (inProgress) {
            Log.e("UpdateAccessoryStep", "Updating accessory is already in progress.");
            listener.completed(new ConnectAccessoryResult(ResultStatus.FAILED));
            return;
        }

        this.listener = listener;
        this.transactionType = transactionType;
        this.accessory = accessory;

        inProgress = true;
        updateAccessory();
    }

    private void updateAccessory() {
        accessoryProcess = accessoryModule.updateAccessory(accessory, new AccessoryUpdateListener() {
            public void onUpdateStatusChanged(AccessoryProcessDetails update) {
                // Only the checking and updating sub-states are forwarded; all other progress is
                // ignored.
                switch (update.getStateDetails()) {
                    case CHECKING_FOR_UPDATE:
                        context.getContext().updateDetails(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE, transactionType);
                        break;
                    case UPDATING_ACCESSORY:
                        context.getContext().updateDetails(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_UPDATING, transactionType);
                        break;
                    default:
                        break;
                }
            }

            public void onUpdateCompleted(Accessory accessory, AccessoryProcessDetails update) {
                switch (update.getState()) {
                    // An aborted update first reports to the step's callback, then marks the whole
                    // process ABORTED and notifies completion from here.
                    case ABORTED:
                        Log.i("UpdateAccessoryStep", "Accessory update aborted.");
                        listener.completed(new ConnectAccessoryResult(ResultStatus.ABORTED, accessory, update));
                        context.getContext().updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
                        context.getContext().notifyCompleted();
                        break;
                    case FAILED:
                        Log.i("UpdateAccessoryStep", "Accessory update failed.");
                        // The local copy keeps the prompt callbacks bound to this run's callback
                        // even if a later start replaces the field.
                        final CompletionCallback<ConnectAccessoryResult> promptListener = listener;
                        // show an error prompt; the step fails however the prompt ends
                        presenter.showPrompt((PaymentAccessory) accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                                (dialogAccessory, localizationPrompt) -> {
                                    promptListener.completed(new ConnectAccessoryResult(ResultStatus.FAILED, accessory, update));
                                },
                                (dialogAccessory, error) -> promptListener.completed(new ConnectAccessoryResult(ResultStatus.FAILED, accessory, update))), LocalizationPrompt.GENERIC_ERROR);
                        break;
                    case COMPLETED:
                        Log.i("UpdateAccessoryStep", "Accessory update succeeded.");
                        listener.completed(new ConnectAccessoryResult(ResultStatus.SUCCESS, accessory, update));
                        break;
                    // Any other end state sends no result, but inProgress is still cleared below.
                    default:
                        break;
                }
                // In the FAILED case this runs while the prompt may still be showing, so a new
                // start can be accepted before the FAILED result is reported.
                inProgress = false;
            }

            @Override
            public void onCompleted(Object process, Object accessory, Object details) {
                // The module reports through the generic callbacks, and both cast their arguments
                // on the assumption that they are Accessory and AccessoryProcessDetails.
                onUpdateCompleted((Accessory) accessory, (AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(Object process, Object accessory, Object details) {
                onUpdateStatusChanged((AccessoryProcessDetails) details);
            }
        });
    }

    @Override
    public boolean requestAbort() {
        // The return value is whatever the module's process reports; this step keeps no abort
        // state of its own.
        return accessoryProcess != null ? accessoryProcess.requestAbort() : false;
    }

    @Override
    public boolean canBeAborted() {
        return accessoryProcess != null ? accessoryProcess.canBeAborted() : false;
    }
}
