/*
 * Gathers five injected factories and exposes one method per workflow kind, each a single
 * delegation that adds no state or checks of its own. Callers pass the AccessoryOperations and
 * accessory, or for the offline and info workflows only the accessory. Which factory backs which
 * method is set by the code, not the field names: authentication comes from paymentFlowFactory,
 * update from paymentWorkflowFactory and accessory info from paymentAccessoryFactory.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.di.ProviderScope;

import javax.inject.Inject;

@ProviderScope
public class AccessoryWorkflowFactory {

    private OfflineAccessoryFactory offlineAccessoryFactory;
    private AccessoryUpdateCheckWorkflowFactory updateCheckWorkflowFactory;
    private PaymentWorkflowFactory paymentWorkflowFactory;
    private PaymentFlowFactory paymentFlowFactory;
    private PaymentAccessoryFactory paymentAccessoryFactory;

    @Inject
    public AccessoryWorkflowFactory(OfflineAccessoryFactory offlineAccessoryFactory,
                                    AccessoryUpdateCheckWorkflowFactory updateCheckWorkflowFactory,
                                    PaymentWorkflowFactory paymentWorkflowFactory,
                                    PaymentFlowFactory paymentFlowFactory,
                                    PaymentAccessoryFactory paymentAccessoryFactory) {
        this.offlineAccessoryFactory = offlineAccessoryFactory;
        this.updateCheckWorkflowFactory = updateCheckWorkflowFactory;
        this.paymentWorkflowFactory = paymentWorkflowFactory;
        this.paymentFlowFactory = paymentFlowFactory;
        this.paymentAccessoryFactory = paymentAccessoryFactory;
    }

    /**
     * Uses paymentFlowFactory, whose createWorkflow is typed to return AuthenticationWorkflow; a
     * new workflow is not started, the caller must call start.
     */
    public AuthenticationWorkflow createAuthenticationWorkflow(AccessoryOperations accessoryOperations,
                                                           AbstractPaymentAccessory abstractPaymentAccessory) {
        return paymentFlowFactory.createWorkflow(accessoryOperations, abstractPaymentAccessory);
    }

    /**
     * The update-check workflow given here is passed through unchanged to paymentWorkflowFactory,
     * so callers typically run createUpdateCheckWorkflow or createOfflineUpdateCheckWorkflow
     * first.
     */
    public AccessoryUpdateWorkflow createUpdateWorkflow(AccessoryOperations accessoryOperations,
                                                  AbstractPaymentAccessory abstractPaymentAccessory,
                                                  AccessoryUpdateCheckWorkflow accessoryUpdateCheckWorkflow) {
        return paymentWorkflowFactory.create(accessoryOperations, abstractPaymentAccessory, accessoryUpdateCheckWorkflow);
    }

    /**
     * Builds the update-check workflow through updateCheckWorkflowFactory.
     */
    public AccessoryUpdateCheckWorkflow createUpdateCheckWorkflow(AccessoryOperations accessoryOperations,
                                                              AbstractPaymentAccessory abstractPaymentAccessory){
        return updateCheckWorkflowFactory.createWorkflow(accessoryOperations, abstractPaymentAccessory);
    }

    /**
     * offlineAccessoryFactory.create returns an OfflineAccessoryCheck, which is returned here as
     * an AccessoryUpdateCheckWorkflow, so the offline check is used wherever an update-check
     * workflow is expected; no AccessoryOperations is needed.
     */
    public AccessoryUpdateCheckWorkflow createOfflineUpdateCheckWorkflow(AbstractPaymentAccessory abstractPaymentAccessory) {
        return offlineAccessoryFactory.create(abstractPaymentAccessory);
    }

    /**
     * Accepts an AbstractPaymentAccessory while AccessoryInfoWorkflow's constructor takes a
     * PaymentAccessory, so the accessory must satisfy both types.
     */
    public AccessoryInfoWorkflow createAccessoryInfoWorkflow(AbstractPaymentAccessory paymentAccessory) {
        return paymentAccessoryFactory.create(paymentAccessory);
    }

}
