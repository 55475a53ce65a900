package io.mpos.accessories.miura.obfuscated

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.input.AskForTipListener
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters

/**
 * The Miura reader's listener-based tip prompt, which MiuraTippingAccessory wraps as a suspending
 * call.
 */
interface MiuraBasicAccessory : AccessoryComponent {
    fun startTipping(
        tipParameters: TippingParameters.BasicTippingParameters,
        transactionParameters: TransactionParameters,
        listener: AskForTipListener
    )
}
