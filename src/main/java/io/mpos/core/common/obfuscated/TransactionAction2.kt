/*
 * A closed set of two actions: stop, or continue with tipping using the given tipping accessory
 * component and default transaction parameters.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.transactions.parameters.DefaultTransactionParameters

internal sealed class TransactionAction2 {
    object Stop : TransactionAction2()

    data class ContinueWithTipping(val tippingAccessoryComponent: TippingAccessoryComponent, val defaultTransactionParameters: DefaultTransactionParameters) : TransactionAction2()
}
