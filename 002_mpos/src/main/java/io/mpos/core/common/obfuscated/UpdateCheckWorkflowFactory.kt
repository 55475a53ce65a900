/*
 * Dagger assisted factory that builds an OnlineWorkflow from a provider, a payment accessory and
 * an existing AccessoryUpdateCheckWorkflow.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

@AssistedFactory
interface UpdateCheckWorkflowFactory {
    fun create(updateOperation: AbstractMockProvider, paymentAccessory: AbstractPaymentAccessory, updateCheckWorkflow: AccessoryUpdateCheckWorkflow): OnlineWorkflow
}
