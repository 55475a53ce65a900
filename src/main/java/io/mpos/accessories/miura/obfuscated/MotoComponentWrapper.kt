/*
 * Adapts a general interaction component to the MOTO interface so that a MOTO flow can run on it.
 * Prompts the wrapped component can show are passed straight through, and MOTO-only steps call
 * their listener with a fixed answer before returning. The wrapper keeps no state of its own, so
 * busy state and abort reflect only the wrapped component.
 */
package io.mpos.accessories.miura.obfuscated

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

/**
 * Presents an InteractionComponent as a MotoComponent. Number, confirmation and card-data prompts,
 * busy state and abort go to the wrapped component; the remaining steps are answered at once.
 */
internal class MotoComponentWrapper(private val interactionComponent: InteractionComponent) : MotoComponent {
    /**
     * Answers with a null order type straight away, without prompting.
     */
    override fun askForOrderType(listener: AskForOrderTypeListener) {
        listener.success(null)
    }

    override fun askForNumber(
        parameters: AskForNumberInteractionParameters,
        listener: AskForNumberListener
    ) {
        interactionComponent.askForNumber(parameters, listener)
    }

    override fun askForConfirmation(
        parameters: AskForConfirmationInteractionParameters,
        listener: AskForConfirmationListener
    ) {
        interactionComponent.askForConfirmation(parameters, listener)
    }

    /**
     * Card entry goes to the wrapped component with the parameters unchanged, and its listener
     * callbacks reach the MOTO caller directly.
     */
    override fun askForCardDataWithParameters(
        parameters: AskForCardDataParameters,
        listener: AskForCardDataListener
    ) {
        interactionComponent.askForCardDataWithParameters(parameters, listener)
    }

    /**
     * Card data, postal code and house number are ignored.
     */
    override fun askForReview(
        cardData: CardData,
        postalCode: String?,
        houseNumber: String?,
        listener: AskForConfirmationListener
    ) {
        // No review step here; answering with the OK key lets the flow continue.
        listener.success(ConfirmationKey.OK)
    }

    /**
     * Signals skip instead of supplying a configuration, so no secure-field UI settings are
     * requested.
     */
    override fun askForUiConfiguration(listener: AskForUiConfigurationListener) {
        listener.skip()
    }

    /**
     * Any configuration passed in is discarded and has no effect on later calls.
     */
    override fun setUiConfiguration(configuration: SecureFieldUiConfiguration) {
        // No-Op
    }

    /**
     * Reported as MOTO even though the work is done by a general interaction component.
     */
    override fun getType(): AccessoryComponentType {
        return AccessoryComponentType.MOTO
    }

    override fun isBusy(): Boolean {
        return interactionComponent.isBusy()
    }

    override fun abort() {
        interactionComponent.abort()
    }
}
