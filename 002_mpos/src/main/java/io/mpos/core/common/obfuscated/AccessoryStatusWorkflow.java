/*
 * Asks a payment accessory's system module for its information and reports the outcome once to a
 * single stored listener, as success with the accessory or as failure with an error. The listener
 * field is cleared before it is called, so whichever of module success, module failure or
 * accessory disconnect arrives first is delivered and the later ones are dropped. The workflow
 * refuses abort requests and instead reports an error to the caller.
 */
package io.mpos.core.common.obfuscated;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;

public class AccessoryStatusWorkflow extends AbstractFragmentWorkflow implements Abortable2 {

    private final PaymentAccessory paymentAccessory;
    /**
     * Pending listener for the running check; null before any check starts and again once an
     * outcome has been delivered.
     */
    private GenericOperationSuccessFailureListener<AbstractFragmentWorkflow, Accessory> listener;

    @AssistedInject
    public AccessoryStatusWorkflow(@Assisted PaymentAccessory paymentAccessory, PaymentWorkflowFactory fragmentFactory, Profiler profiler) {
        super(fragmentFactory, profiler);
        this.paymentAccessory = paymentAccessory;
    }

    /**
     * Replaces any listener left from an earlier call without notifying it, so only the most
     * recent caller hears about whichever module callback comes next.
     */
    public void checkAccessoryStatus(GenericOperationSuccessFailureListener<AbstractFragmentWorkflow, Accessory> listener) {
        this.listener = listener;
        this.paymentAccessory.getSystemModule().getInformation(new SystemGetInformationListener() {
            @Override
            public void success(Accessory accessory, AccessoryDetails accessoryDetails, AccessoryType accessoryType) {
                // Read into a local and cleared before the call, so a second or re-entrant
                // callback finds null and the listener is notified at most once.
                GenericOperationSuccessFailureListener<AbstractFragmentWorkflow, Accessory> localListener = AccessoryStatusWorkflow.this.listener;
                if (localListener != null) {
                    AccessoryStatusWorkflow.this.listener = null;
                    localListener.onOperationSuccess(AccessoryStatusWorkflow.this, accessory);
                }
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                // Same read-then-clear step as success, so a failure after a disconnect or success
                // is dropped.
                GenericOperationSuccessFailureListener<AbstractFragmentWorkflow, Accessory> localListener = AccessoryStatusWorkflow.this.listener;
                if (localListener != null) {
                    AccessoryStatusWorkflow.this.listener = null;
                    localListener.onOperationFailure(AccessoryStatusWorkflow.this, error);
                }
            }
        });
    }

    @Override
    public void abort(ResultListener listener) {
        if(listener != null) {
            listener.failure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "workflow can't be aborted"));
        }
    }

    @Override
    public boolean canBeAborted() {
        return false;
    }

    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        // Turns a disconnect into an ACCESSORY_ERROR failure for the pending listener; module
        // callbacks that arrive afterwards find null and are ignored.
        GenericOperationSuccessFailureListener<AbstractFragmentWorkflow, Accessory> localListener = listener;
        if (localListener != null) {
            listener = null;
            localListener.onOperationFailure(AccessoryStatusWorkflow.this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected during update status check"));
        }
    }
}
