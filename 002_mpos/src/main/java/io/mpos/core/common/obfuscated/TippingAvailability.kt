/*
 * Outcome of checking tipping support: Unsupported carries nothing, while ContinueWithTipping
 * carries the accessory component and default parameters needed to proceed.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.transactions.parameters.DefaultTransactionParameters

sealed class TippingAvailability {
    object Unsupported : TippingAvailability()

    data class ContinueWithTipping(
        val tippingAccessoryComponent: TippingAccessoryComponent,
        val defaultTransactionParameters: DefaultTransactionParameters
    ) : TippingAvailability()
}
