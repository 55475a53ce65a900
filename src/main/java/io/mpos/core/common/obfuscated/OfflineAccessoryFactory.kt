/*
 * Dagger assisted factory that builds an OfflineAccessoryCheck for a given payment accessory and
 * injects the remaining dependencies.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

@AssistedFactory
interface OfflineAccessoryFactory {
    fun create(abstractPaymentAccessory: AbstractPaymentAccessory): OfflineAccessoryCheck
}
