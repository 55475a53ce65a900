package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.interaction.tipping.TipResult

/**
 * Represents the outcome of the tipping step.
 *
 * This sealed class encapsulates the possible results of a tipping operation: a successful
 * tip or a non-critical error.
 */
internal sealed class TippingOutcome {
    /** Indicates successful tipping completion with tip details */
    data class SuccessfulTip(val result: TipResult) : TippingOutcome()

    /**
     * Indicates tipping ended with a non-critical error.
     *
     * The [message] parameter contains the error description.
     */
    data class NonCriticalError(val message: String) : TippingOutcome()
}
