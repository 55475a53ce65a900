/*
 * Dagger assisted factory that builds an OfflineWhitelistCheck from a payment accessory given at
 * call time, with all other dependencies injected.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

@AssistedFactory
internal interface OfflineAccessoryFactory {
    fun create(paymentAccessory: AbstractPaymentAccessory): OfflineWhitelistCheck
}
