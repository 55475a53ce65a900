package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.shared.accessories.SecureFieldUiConfiguration

/**
 * Interface for EBT card capture. Should be implemented by the accessory performer.
 */
interface EbtComponent : AccessoryComponent {

	/**
	 * Ask the accessory to collects a number from the customer.
	 * @param parameters the parameters for this request
	 * @param listener the listener to be notified of success or failure or cancellation of the given request
	 */
	fun askForNumber(parameters: AskForNumberInteractionParameters, listener: AskForNumberListener)

	/**
	 * Ask the accessory to show a review of the card data to the customer and get confirmation.
	 * @param cardData the cardData to be shown for review
	 * @param listener the listener to be notified of success or failure or cancellation of the given request
	 */
	fun askForReview(cardData: CardData, voucherNumber: String, authorizationCode: String, listener: AskForConfirmationListener)

	/**
	 * Ask for card data.
	 * @param parameters the parameters for this request
	 * @param listener the listener to be notified of success or failure or cancellation of the given request
	 */
	fun askForCardData(parameters: AskForCardDataParameters, listener: AskForCardDataListener)

	/**
	 * Ask the accessory for the ui configuration for the secure fields.
	 * @param listener the listener to be notified of success or failure or cancellation of the given request
	 */
	fun askForUiConfiguration(listener: AskForUiConfigurationListener)

	/**
	 * Sets the given configuration on the accessory.
	 * @param configuration the configuration to set
	 */
	fun setUiConfiguration(configuration: SecureFieldUiConfiguration)
}
