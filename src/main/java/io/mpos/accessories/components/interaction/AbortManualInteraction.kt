/*
 * Lets a manual interaction register a callback for abort, in one of three result shapes.
 */
package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.SkippableReturn
import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn
import io.mpos.accessories.components.interaction.callbacks.ValueReturn

interface AbortManualInteraction {

    /**
     * Each setter has an empty default body, so an implementer that does not override one silently
     * drops that callback.
     */
    fun setAbortValueReturnCallback(onSuccess: ((ValueReturn<Unit>) -> Unit)) {
        // default empty implementation
    }

    fun setAbortSkippableCallback(onSuccess: ((SkippableReturn) -> Unit)) {
        // default empty implementation
    }

    fun setAbortValueSkippableCallback(onSuccess: ((SkippableValueReturn<String>) -> Unit)) {
        // default empty implementation
    }
}
