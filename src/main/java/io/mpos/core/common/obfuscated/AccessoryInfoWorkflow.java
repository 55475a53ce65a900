/*
 * Asks the accessory's system module for its information and reports the outcome once to a
 * success/failure listener. The stored listener is the only state, and it is set in start and
 * cleared just before any callback fires, so the first event to arrive wins. That event may be the
 * module's success, its failure or a disconnect notice, and later events are dropped. The workflow
 * refuses to be aborted on request, but a disconnect ends it with an ACCESSORY_ERROR failure.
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

public class AccessoryInfoWorkflow extends WorkflowBase implements AbortableWorkflow {

    private final PaymentAccessory accessory;
    /**
     * Non-null only while a request is pending; every path that reports a result sets it to null
     * first.
     */
    private GenericOperationSuccessFailureListener<WorkflowBase, Accessory> listener;

    @AssistedInject
    public AccessoryInfoWorkflow(@Assisted PaymentAccessory accessory,
                                 ProcessingWorkflowFactory fragmentFactory,
                                 Profiler profiler) {
        super(fragmentFactory, profiler);
        this.accessory = accessory;
    }

    public void start(GenericOperationSuccessFailureListener<WorkflowBase, Accessory> listener) {
        this.listener = listener;
        // The callback's own accessory argument, not the field, is what the listener receives on
        // success; the AccessoryDetails and AccessoryType values are not passed on.
        accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
            @Override
            public void success(Accessory accessory, AccessoryDetails accessoryDetails, AccessoryType accessoryType) {
                if (AccessoryInfoWorkflow.this.listener != null) {
                    GenericOperationSuccessFailureListener<WorkflowBase, Accessory> listener = AccessoryInfoWorkflow.this.listener;
                    // Clearing before the call means a listener that restarts this workflow inside
                    // onOperationSuccess installs its new listener without it being wiped
                    // afterwards.
                    AccessoryInfoWorkflow.this.listener = null;
                    listener.onOperationSuccess(AccessoryInfoWorkflow.this, accessory);
                }
            }

            @Override
            public void failure(Accessory accessory, MposError mposError) {
                if (AccessoryInfoWorkflow.this.listener != null) {
                    GenericOperationSuccessFailureListener<WorkflowBase, Accessory> listener = AccessoryInfoWorkflow.this.listener;
                    AccessoryInfoWorkflow.this.listener = null;
                    listener.onOperationFailure(AccessoryInfoWorkflow.this, mposError);
                }
            }
        });
    }

    @Override
    public void abort(WorkflowCallback workflowCallback) {
        if (workflowCallback != null) {
            // Aborting is always refused: with a callback it reports an INTERNAL_INCONSISTENCY
            // failure, and with a null callback nothing happens and the pending request keeps
            // running.
            workflowCallback.failure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "workflow can't be aborted"));
        }
    }

    @Override
    public boolean canBeAborted() {
        return false;
    }

    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        // If the request already finished, listener is null and a disconnect is ignored; otherwise
        // the pending listener gets an ACCESSORY_ERROR failure and any later module reply is
        // dropped.
        if (listener != null) {
            GenericOperationSuccessFailureListener<WorkflowBase, Accessory> listener = this.listener;
            this.listener = null;
            listener.onOperationFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected during update status check"));
        }
    }

}
