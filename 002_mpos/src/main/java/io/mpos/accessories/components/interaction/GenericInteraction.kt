package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.ValueReturn

/**
 * Every member has an empty default body. A default prepareForPanInput or processPanInput never
 * calls onSuccess, so implementers that use PAN input must override them.
 */
interface GenericInteraction {

	/**
	 * The payment app should show a screen to tell the customer that he can enter the pan. The payment app should inform the accessory when the screen
	 * is shown by calling the [onSuccess] function.
	 */
	fun prepareForPanInput(onSuccess: (ScreenCoordinates?) -> Unit) = Unit

	/**
	 * The payment app should start collecting the pan. Whenever the input length has changed it should be reported to the accessory by calling the [panInputLengthChanged] function.
	 * The payment app should inform the accessory when the pan input has been completed by calling the [onSuccess] function.
	 */
	fun processPanInput(onSuccess: (ValueReturn<Unit?>) -> Unit) = Unit

	/**
	 * The payment app should call this function whenever the length of the pan input has changed.
	 */
	fun panInputLengthChanged(length: Int) = Unit

}
