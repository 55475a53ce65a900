package io.mpos.accessories.components.interaction.tipping

import java.math.BigDecimal

/**
 * Either a tip amount or a cancellation; the amount is not range-checked here.
 */
sealed class TipResult {
    /**
     * Accept the tip by providing the tip amount.
     *
     * @param amount Tipping amount
     */
    data class Accept(val amount: BigDecimal) : TipResult()

    /**
     * Cancel the tipping.
     */
    object Cancel : TipResult()
}
