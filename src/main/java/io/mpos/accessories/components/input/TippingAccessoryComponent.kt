package io.mpos.accessories.components.input

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters

/**
 * The component of an accessory that asks the shopper for a tip.
 */
interface TippingAccessoryComponent : AccessoryComponent {

    suspend fun askForTip(parameters: TippingParameters, transactionParameters: TransactionParameters): CommonResult<TipResult, MposError>
}
