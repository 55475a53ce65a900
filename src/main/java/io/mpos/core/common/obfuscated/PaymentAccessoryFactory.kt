/*
 * Dagger assisted factory that builds an AccessoryInfoWorkflow for a PaymentAccessory given at
 * call time.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

import io.mpos.accessories.payment.PaymentAccessory

@AssistedFactory
internal interface PaymentAccessoryFactory {
    fun create(paymentAccessory: PaymentAccessory): AccessoryInfoWorkflow
}
