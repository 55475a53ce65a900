/*
 * Declares the shared PAN entry callbacks with empty default bodies, so implementers override only
 * the steps they need.
 */
package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.ValueReturn

interface GenericInteraction {
    fun prepareForPanInput(onSuccess: (ScreenCoordinates) -> Unit) {}
    fun processPanInput(onSuccess: (ValueReturn<Unit>) -> Unit) {}
    fun panInputLengthChanged(length: Int) {}
}
