/*
 * Runs an accessory update as one process step and reports the outcome through a StepCallback.
 * start records the transaction type, accessory and callback, then asks the AccessoryModule to run
 * the update. The listener turns progress into transaction-process state updates and turns the
 * final state into an AccessoryUpdateResult. An updateInProgress flag rejects a second start until
 * the first update finishes. Abort requests go to the AccessoryProcess returned by the module.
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
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionType;

public class UpdateAccessoryStep extends AbstractProcessStep implements Abortable {

    private final AccessoryModule accessoryModule;

    /**
     * Replaced on each accepted start and read by the listener when the update finishes.
     */
    private StepCallback<AccessoryUpdateResult> completionCallback;
    private TransactionType transactionType;
    private Accessory accessory;

    /**
     * Set when the module returns a process and kept after the update ends, so abort calls keep
     * going to the last process.
     */
    private AccessoryProcess accessoryProcess;

    /**
     * True from an accepted start until onUpdateFinished runs, whatever final state arrives.
     */
    private boolean updateInProgress;

    private CompletionNotifier operationRunner;

    public UpdateAccessoryStep(AccessoryModule accessoryModule, ProcessHolder processHolder, CompletionNotifier operationRunner) {
        super("UpdateAccessoryStep", processHolder);
        this.accessoryModule = accessoryModule;
        this.operationRunner = operationRunner;
    }

    /**
     * startStep runs before the busy check, so it runs even for a call that is then rejected. A
     * call made while busy answers its own callback at once with FAILED and leaves the running
     * update's callback, type and accessory untouched.
     */
    public synchronized void start(TransactionType transactionType, Accessory accessory, StepCallback<AccessoryUpdateResult> callback) {
        super.startStep();

        if (this.updateInProgress) {
            Log.e("UpdateAccessoryStep", "Updating accessory is already in progress.");
            callback.completed(new AccessoryUpdateResult(ResultStatus.FAILED));

            return;
        }

        this.completionCallback = callback;
        this.transactionType = transactionType;
        this.accessory = accessory;

        // Set before startUpdate, so any start made before this update finishes is rejected.
        this.updateInProgress = true;

        startUpdate();
    }

    private void startUpdate() {
        this.accessoryProcess = this.accessoryModule.updateAccessory(this.accessory, new AccessoryUpdateListener() {

            public void onStatusDetailsChanged(AccessoryProcessDetails details) {
                // Only the checking and updating states are forwarded, each mapped to its
                // CONNECTING_TO_ACCESSORY variant together with the stored transaction type; other
                // details are ignored.
                switch ((AccessoryProcessDetailsStateDetails) details.getStateDetails()) {
                    case CHECKING_FOR_UPDATE:
                        listener.getProcess().updateStateWithType(
                                TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE, transactionType
                        );
                        break;

                    case UPDATING_ACCESSORY:
                        listener.getProcess().updateStateWithType(
                                TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_UPDATING, transactionType);
                        break;

                    default:
                        break;

                }
            }

            public void onUpdateFinished(Accessory accessory, AccessoryProcessDetails details) {
                switch ((AccessoryProcessDetailsState) details.getState()) {
                    case ABORTED:
                        Log.i("UpdateAccessoryStep", "Accessory update aborted.");
                        // The step's callback is told first, and then the shared process is marked
                        // aborted and completed.
                        completionCallback.completed(new AccessoryUpdateResult(ResultStatus.ABORTED, accessory, details));
                        listener.getProcess().updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
                        listener.getProcess().notifyCompleted();
                        break;

                    case FAILED:
                        Log.i("UpdateAccessoryStep", "Accessory update failed.");

                        // Copied into a local because the callback fires only when the prompt
                        // finishes. By then updateInProgress is already cleared, and a new start
                        // may have replaced completionCallback.
                        final StepCallback<AccessoryUpdateResult> failedCallback = completionCallback;
                        // Shows the generic error on the accessory, which must be a
                        // PaymentAccessory; the FAILED result is delivered whether the prompt
                        // succeeds or fails.
                        operationRunner.showPrompt(
                                (PaymentAccessory) accessory,
                                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                                        (promptAccessory, prompt) -> failedCallback.completed(new AccessoryUpdateResult(ResultStatus.FAILED, accessory, details)),
                                        (promptAccessory, error) -> failedCallback.completed(new AccessoryUpdateResult(ResultStatus.FAILED, accessory, details))
                                ),
                                LocalizationPrompt.GENERIC_ERROR
                        );
                        break;

                    case COMPLETED:
                        Log.i("UpdateAccessoryStep", "Accessory update succeeded.");
                        completionCallback.completed(new AccessoryUpdateResult(ResultStatus.SUCCESS, accessory, details));
                        break;

                    default:
                        break;
                }

                // Cleared for every final state, including those the switch ignores; for FAILED
                // this happens before the prompt completes.
                UpdateAccessoryStep.this.updateInProgress = false;
            }

            // These entry points are called by the module; they cast the untyped arguments and
            // forward them to the typed handlers above.
            @Override
            public void onCompleted(Object process, Object updatedAccessory, Object details) {
                onUpdateFinished((Accessory) updatedAccessory, (AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(Object process, Object updatedAccessory, Object details) {
                onStatusDetailsChanged((AccessoryProcessDetails) details);
            }
        });
    }

    @Override
    public boolean requestAbort() {
        // Before any update has started there is nothing to abort, so false is returned.
        if (this.accessoryProcess != null) {
            return this.accessoryProcess.requestAbort();

        }

        return false;
    }

    @Override
    public boolean canBeAborted() {
        if (this.accessoryProcess != null) {
            return this.accessoryProcess.canBeAborted();

        }

        return false;
    }


}
