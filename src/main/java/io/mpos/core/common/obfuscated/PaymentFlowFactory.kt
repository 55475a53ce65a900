/*
 * Declares a Dagger assisted factory that builds an AuthenticationWorkflow from the accessory
 * operations and payment accessory passed at call time.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

@AssistedFactory
interface PaymentFlowFactory {

    fun createWorkflow(
        accessoryOperations: AccessoryOperations,
        paymentAccessory: AbstractPaymentAccessory
    ): AuthenticationWorkflow
}
