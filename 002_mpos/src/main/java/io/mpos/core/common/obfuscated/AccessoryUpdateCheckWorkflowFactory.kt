/*
 * Dagger assisted factory for AccessoryUpdateCheckWorkflow: create supplies the two @Assisted
 * arguments, and Dagger injects the remaining constructor dependencies.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

@AssistedFactory
interface AccessoryUpdateCheckWorkflowFactory {
    fun create(updateOperation: AbstractMockProvider, paymentAccessory: AbstractPaymentAccessory): AccessoryUpdateCheckWorkflow
}
