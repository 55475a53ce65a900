/*
 * Presents a mock interaction component as a MOTO component. Busy state, abort, and the number,
 * confirmation and card-data prompts are passed through to the wrapped component, so both share
 * one busy and abort state. The MOTO-only steps need no user: order type, review and UI
 * configuration are answered at once with fixed results.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.MotoComponent
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.moto.AskForUiConfigurationListener
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.shared.accessories.SecureFieldUiConfiguration

internal class MotoComponentWrapper(private val interactionComponent: MockInteractionComponent) :
    MotoComponent {
    override fun getType(): AccessoryComponentType = AccessoryComponentType.MOTO

    override fun isBusy() = interactionComponent.isBusy()

    override fun abort() = interactionComponent.abort()

    override fun askForOrderType(listener: AskForOrderTypeListener) {
        // Reports success with no order type chosen, and never shows a prompt.
        listener.success(null)
    }

    override fun askForNumber(
        parameters: AskForNumberInteractionParameters,
        listener: AskForNumberListener
    ) = interactionComponent.askForNumber(parameters, listener)

    override fun askForConfirmation(
        parameters: AskForConfirmationInteractionParameters,
        listener: AskForConfirmationListener
    ) = interactionComponent.askForConfirmation(parameters, listener)

    override fun askForCardDataWithParameters(
        parameters: AskForCardDataParameters,
        listener: AskForCardDataListener
    ) = interactionComponent.askForCardDataWithParameters(parameters, listener)

    override fun askForReview(
        cardData: CardData,
        postalCode: String?,
        houseNumber: String?,
        listener: AskForConfirmationListener
    ) {
        // Every review is confirmed with OK, whatever card data, postal code or house number it
        // receives.
        listener.success(ConfirmationKey.OK)
    }

    override fun askForUiConfiguration(configurationListener: AskForUiConfigurationListener) {
        // The UI configuration step is always skipped.
        configurationListener.skip()
    }

    /**
     * Any secure field UI configuration passed in is discarded.
     */
    override fun setUiConfiguration(configuration: SecureFieldUiConfiguration) {}
}
