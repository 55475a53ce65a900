package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.SkippableValueReturn

/**
 * secureKeyboardActionTriggered has the same signature as in EbtInteraction and MotoInteraction. A
 * class implementing several of these interfaces satisfies them all with one override.
 */
interface GiftCardInteraction : GenericInteraction {

	/**
	 * The payment app should start collecting the extended account number for the gift card. The payment app should inform the accessory when the
	 * extended account number input has been completed by calling the [onSuccess] function.
	 */
	fun collectGiftcardExtendedAccountNumber(skippable: Boolean, onSuccess: (SkippableValueReturn<String?>) -> Unit)

	/**
	 * If the secure keyboard implemented by the accessory has been used, the selected option has to be reported to the payment app using this function.
	 */
	fun secureKeyboardActionTriggered(secureKeyboardAction: SecureKeyboardAction)

}
