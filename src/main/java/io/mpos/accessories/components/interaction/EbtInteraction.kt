package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.interaction.callbacks.ValueReturn
import io.mpos.shared.accessories.SecureFieldUiConfiguration

/**
 * Implemented by the payment app and called by the accessory, which receives results through the
 * onSuccess callbacks. The PAN input members come from GenericInteraction and do nothing unless
 * overridden. IntegratedAccessory takes this interface as a WeakReference, so the payment app must
 * keep its own strong reference or the instance may be collected.
 */
interface EbtInteraction : GenericInteraction {

	/**
	 * The payment app needs some input from the customer. The payment app should show an appropriate screen for collecting the expiry date and should
	 * inform the accessory about the collected expiry date by calling the [onSuccess] function.
	 */
	fun collectExpiryDate(onSuccess: (ValueReturn<ExpiryDate?>) -> Unit)

	/**
	 * The payment app needs some input from the customer. The payment app should show an appropriate screen for collecting the voucher number and should
	 * inform the accessory about the collected voucher number by calling the [onSuccess] function.
	 */
	fun collectVoucherNumber(onSuccess: (ValueReturn<String?>) -> Unit)

	/**
	 * The payment app needs some input from the customer. The payment app should show an appropriate screen for collecting the authorization code.
	 */
	fun collectAuthorizationCode(onSuccess: (ValueReturn<String?>) -> Unit)

	/**
	 * The payment app should show a review of the card data collected by the accessory and should inform the accessory when the review is completed by
	 * calling the [onSuccess] function.
	 */
	fun reviewEbtCardData(cardData: CardData, voucherNumber: String, authorizationCode: String, onSuccess: (ValueReturn<Unit?>) -> Unit)

	/**
	 * The payment app needs some input from the customer. The payment app should show an appropriate screen for collecting the configuration for secure
	 * text fields on an accessory. When set, these configuration options will be applied to all text fields on the accessory which use secure text entry.
	 * @param onSuccess to be called when the secure field configuration values were collected successfully
	 */
    fun collectSecureFieldUiConfiguration(onSuccess: (ValueReturn<SecureFieldUiConfiguration>) -> Unit)

	/**
	 * If the secure keyboard implemented by the accessory has been used, the selected option has to be reported to the payment app using this function.
	 */
	fun secureKeyboardActionTriggered(secureKeyboardAction: SecureKeyboardAction)

}
