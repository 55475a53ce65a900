/*
 * Dagger assisted factory that builds an AccessoryStatusWorkflow for the PaymentAccessory passed
 * to create.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

import io.mpos.accessories.payment.PaymentAccessory

@AssistedFactory
interface PaymentAccessoryWorkflowFactory {
    fun create(paymentAccessory: PaymentAccessory): AccessoryStatusWorkflow
}
