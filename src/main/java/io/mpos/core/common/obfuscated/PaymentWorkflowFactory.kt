/*
 * Dagger assisted factory that builds an AccessoryUpdateWorkflow from operations, an accessory and
 * an update-check workflow, all given at call time.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

@AssistedFactory
internal interface PaymentWorkflowFactory {
    fun create(
        operations: AccessoryOperations,
        accessory: AbstractPaymentAccessory,
        updateCheckWorkflow: AccessoryUpdateCheckWorkflow,
    ): AccessoryUpdateWorkflow
}
