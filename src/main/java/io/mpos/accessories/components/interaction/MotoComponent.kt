package io.mpos.accessories.components.interaction

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.shared.accessories.SecureFieldUiConfiguration

/**
 * Interface for MOTO card capture. Should be implemented by the accessory performer.
 */
interface MotoComponent : AccessoryComponent {

	/**
	 * Ask the accessory for mode of operation.
	 */
	fun askForOrderType(listener : AskForOrderTypeListener)

	/**
	 * Ask the accessory to collects a number from the customer.
	 */
	fun askForNumber(parameters: AskForNumberInteractionParameters, listener : AskForNumberListener)

	/**
	 * Ask the accessory to show a confirmation screen to the customer and get confirmation.
	 */
	fun askForConfirmation(parameters: AskForConfirmationInteractionParameters, listener : AskForConfirmationListener)

	/**
	 * Ask for MOTO card data.
	 */
	fun askForCardDataWithParameters(parameters: AskForCardDataParameters, listener : AskForCardDataListener)

	/**
	 * Ask the accessory to show a review of the card data to the customer and get confirmation.
	 */
	fun askForReview(cardData: CardData, postalCode: String?, houseNumber: String?, listener : AskForConfirmationListener)

	/**
	 * Ask the accessory for the ui configuration for the secure fields.
	 */
	fun askForUiConfiguration(listener : AskForUiConfigurationListener)

	/**
	 * Sets the given configuration on the accessory.
	 */
	fun setUiConfiguration(configuration: SecureFieldUiConfiguration)
}
