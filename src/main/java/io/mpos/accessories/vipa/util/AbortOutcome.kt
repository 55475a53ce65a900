/*
 * Result an abort caller receives: Success carrying an abort reason, or the single Failure object.
 */
package io.mpos.accessories.vipa.util

import io.mpos.accessories.components.interaction.AbortReason

sealed class AbortOutcome {
    data class Success(private val reason: AbortReason) : AbortOutcome()
    object Failure : AbortOutcome()
}
