/*
 * Holds the result of a tip step, either a TipResult or a non-critical error message.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.interaction.tipping.TipResult

sealed class TipOutcome {
    data class SuccessfulTip(val result: TipResult) : TipOutcome()
    data class NonCriticalError(val message: String) : TipOutcome()
}
