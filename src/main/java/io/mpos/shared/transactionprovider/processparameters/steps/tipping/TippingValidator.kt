package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.CommonResult
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal

/**
 * Checks an entered tip against the tipping parameters and the transaction it is given for.
 */
interface TippingValidator {
    fun validate(
        tip: BigDecimal,
        parameters: TippingParameters,
        transactionParameters: TransactionParameters
    ): CommonResult<Unit, TippingValidationError>
}
