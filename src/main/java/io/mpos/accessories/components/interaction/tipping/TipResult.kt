/*
 * Tip prompt outcome: an accepted BigDecimal amount, or cancellation.
 */
package io.mpos.accessories.components.interaction.tipping

import java.math.BigDecimal

sealed class TipResult {
    data class Accept(val amount: BigDecimal): TipResult()
    object Cancel: TipResult()
}
