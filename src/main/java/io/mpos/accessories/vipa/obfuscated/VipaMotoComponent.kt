/*
 * Exposes the accessory's InteractionComponent as a MotoComponent. Number, confirmation and
 * card-data prompts, the busy check and abort are passed straight to the interaction component.
 * Order type, review and UI configuration are answered at once, with no exchange with the device.
 */
package io.mpos.accessories.vipa.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.InteractionComponent
import io.mpos.accessories.components.interaction.MotoComponent
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.shared.accessories.SecureFieldUiConfiguration

@Obfuscated
class VipaMotoComponent(private val interactionComponent: InteractionComponent) : MotoComponent {
  override fun getType(): AccessoryComponentType = AccessoryComponentType.MOTO

  override fun askForOrderType(listener: AskForOrderTypeListener) {
    // Reports success with no order type, so callers must handle a null selection.
    listener.success(null)
  }

  override fun askForNumber(parameters: AskForNumberInteractionParameters, listener: AskForNumberListener) {
    interactionComponent.askForNumber(parameters, listener)
  }

  override fun askForConfirmation(parameters: AskForConfirmationInteractionParameters, listener: AskForConfirmationListener) {
    interactionComponent.askForConfirmation(parameters, listener)  }

  override fun askForCardDataWithParameters(parameters: AskForCardDataParameters, listener: AskForCardDataListener) {
    interactionComponent.askForCardDataWithParameters(parameters,listener)
  }

  override fun askForReview(cardData: CardData, postalCode: String?, houseNumber: String?, listener: AskForConfirmationListener) {
    // The review step is always confirmed with OK; the card data, postal code and house number are
    // neither shown nor checked.
    listener.success(ConfirmationKey.OK)
  }

  override fun askForUiConfiguration(configuration: AskForUiConfigurationListener) {
    // Skips the step rather than supplying a configuration.
    configuration.skip()
  }

  override fun setUiConfiguration(configuration: SecureFieldUiConfiguration) {
    TODO("Not yet implemented")
  }

  /**
   * Busy state comes only from the interaction component; this class keeps no state of its own.
   */
  override fun isBusy(): Boolean = interactionComponent.isBusy

  override fun abort() {
    interactionComponent.abort()
  }
}
