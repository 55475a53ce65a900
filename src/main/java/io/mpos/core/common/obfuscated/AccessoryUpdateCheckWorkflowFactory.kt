/*
 * Dagger assisted factory for AccessoryUpdateCheckWorkflow: the operator and accessory are given
 * per call, and the other dependencies are injected.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

@AssistedFactory()
interface AccessoryUpdateCheckWorkflowFactory {

    fun createWorkflow(operator: AccessoryOperations, accessory: AbstractPaymentAccessory): AccessoryUpdateCheckWorkflow
}
