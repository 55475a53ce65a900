/*
 * Hands out accessory workflows by forwarding each create call, with its arguments unchanged, to
 * one of four injected factories. It is annotated with ProviderScope, so Dagger shares one
 * instance, and with it the same four factories, within a component of that scope.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.di.ProviderScope;

import javax.inject.Inject;

@ProviderScope
public class AccessoryWorkflowProvider  {
    private OfflineAccessoryFactory offlineWorkflowFactory;
    private AccessoryUpdateCheckWorkflowFactory workflowCreator;
    private UpdateCheckWorkflowFactory onlineWorkflowCreator;
    private PaymentAccessoryWorkflowFactory statusWorkflowFactory;

    @Inject
    public AccessoryWorkflowProvider(OfflineAccessoryFactory offlineWorkflowFactory,
                                     AccessoryUpdateCheckWorkflowFactory workflowCreator,
                                     UpdateCheckWorkflowFactory onlineWorkflowCreator,
                                     PaymentAccessoryWorkflowFactory statusWorkflowFactory) {
        this.offlineWorkflowFactory = offlineWorkflowFactory;
        this.workflowCreator = workflowCreator;
        this.onlineWorkflowCreator = onlineWorkflowCreator;
        this.statusWorkflowFactory = statusWorkflowFactory;
    }

    /**
     * Takes an already built update-check workflow, which createOfflineWorkflow or
     * createOfflineAccessoryWorkflow can supply, and passes it to the online factory.
     */
    public OnlineWorkflow createOnlineWorkflow(AbstractMockProvider mockProvider, AbstractPaymentAccessory paymentAccessory, AccessoryUpdateCheckWorkflow accessoryUpdateCheckWorkflow) {
        return onlineWorkflowCreator.create(mockProvider, paymentAccessory, accessoryUpdateCheckWorkflow);
    }

    /**
     * Needs a mock provider as well as the accessory, unlike createOfflineAccessoryWorkflow,
     * though both return an AccessoryUpdateCheckWorkflow.
     */
    public AccessoryUpdateCheckWorkflow createOfflineWorkflow(AbstractMockProvider mockProvider, AbstractPaymentAccessory accessory) {
        return workflowCreator.create(mockProvider, accessory);
    }

    public AccessoryUpdateCheckWorkflow createOfflineAccessoryWorkflow(AbstractPaymentAccessory accessory) {
        return offlineWorkflowFactory.create(accessory);
    }

    /**
     * The AbstractPaymentAccessory is handed on where AccessoryStatusWorkflow takes a
     * PaymentAccessory, through the assisted factory.
     */
    public AccessoryStatusWorkflow createAccessoryStatusWorkflow(AbstractPaymentAccessory accessory) {
        return statusWorkflowFactory.create(accessory);
    }
}
