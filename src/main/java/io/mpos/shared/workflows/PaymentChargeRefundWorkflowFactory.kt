package io.mpos.shared.workflows

import dagger.assisted.AssistedFactory
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import java.util.EnumSet

/**
 * Creates a PaymentChargeRefundWorkflow for the interfaces to open and the Quick Chip choice; the
 * other dependencies come from the component.
 */
@AssistedFactory
interface PaymentChargeRefundWorkflowFactory {
    fun create(
        interfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface>,
        quickChipEnabled: Boolean
    ): PaymentChargeRefundWorkflow
}
