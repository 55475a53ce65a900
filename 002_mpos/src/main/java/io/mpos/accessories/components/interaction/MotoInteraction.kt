package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.SkippableReturn
import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn
import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.accessories.components.interaction.moto.MotoType
import io.mpos.shared.accessories.SecureFieldUiConfiguration

interface MotoInteraction : GenericInteraction {

	/**
	 * The payment app should show a screen to collect the order type from the user and should inform the accessory about the collected data by calling
	 * the [onSuccess] function.
	 */
	fun collectOrderType(onSuccess: (ValueReturn<out MotoType>) -> Unit)

	/**
	 * Unlike panInputLengthChanged, this also reports whether the current length is valid.
	 */
	fun cvvInputLengthChanged(length: Int, isValidLength: Boolean)

	/**
	 * Unlike prepareForPanInput, this has no default body, so every implementation must provide
	 * it.
	 */
	fun prepareForCvvInput(skippable: Boolean, onSuccess: (ScreenCoordinates?) -> Unit)

	fun processCvvInput(onSuccess: (SkippableReturn) -> Unit)

	/**
	 * If the secure keyboard implemented by the accessory has been used, the selected option has to be reported to the payment app using this function.
	 */
	fun secureKeyboardActionTriggered(secureKeyboardAction: SecureKeyboardAction)


	/**
	 * skippable tells the screen whether the customer may skip this input, and the result arrives
	 * as a SkippableValueReturn.
	 */
	fun collectPostCode(skippable: Boolean, onSuccess: (SkippableValueReturn<String?>) -> Unit)

	fun collectStreetNumber(skippable: Boolean, onSuccess: (SkippableValueReturn<String?>) -> Unit)

	/**
	 * ExpiryDate throws on construction if the month is outside 1..12 or the year is not positive.
	 */
	fun collectExpiryDate(onSuccess: (ValueReturn<ExpiryDate?>) -> Unit)

	fun reviewMotoData(cardData: CardData, postalCode: String?, streetNumber: String?, onSuccess: (ValueReturn<Unit?>) -> Unit)

	fun showConfirmationScreen(confirmationTextLine1: String, confirmationTextLine2: String, onSuccess: (ValueReturn<Unit?>) -> Unit)

	fun collectSecureFieldUiConfiguration(onSuccess: (ValueReturn<SecureFieldUiConfiguration>) -> Unit)

}
