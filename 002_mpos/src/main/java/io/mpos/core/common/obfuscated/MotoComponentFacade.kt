/*
 * Adapts a MockInteractionComponent to the MOTO component interface. Number entry, confirmation,
 * card data, abort and busy state go straight to the delegate, while the MOTO-only steps are
 * answered at once: order type succeeds with null, review is confirmed with OK, UI configuration
 * is skipped and setting one is ignored.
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

internal class MotoComponentFacade(private val delegate: MockInteractionComponent) : MotoComponent {
    /**
     * Reports success with no order type chosen, so the flow continues without asking.
     */
    override fun askForOrderType(listener: AskForOrderTypeListener) = listener.success(null)

    override fun askForNumber(
        parameters: AskForNumberInteractionParameters,
        listener: AskForNumberListener
    ) = delegate.askForNumber(parameters, listener)

    override fun askForConfirmation(
        parameters: AskForConfirmationInteractionParameters,
        listener: AskForConfirmationListener
    ) = delegate.askForConfirmation(parameters, listener)

    override fun askForCardDataWithParameters(
        parameters: AskForCardDataParameters,
        listener: AskForCardDataListener
    ) = delegate.askForCardDataWithParameters(parameters, listener)

    /**
     * Confirms with OK without looking at the card data, postal code or house number.
     */
    override fun askForReview(
        cardData: CardData,
        postalCode: String?,
        houseNumber: String?,
        listener: AskForConfirmationListener
    ) = listener.success(ConfirmationKey.OK)

    /**
     * Calls skip instead of supplying a configuration, so the caller proceeds without one.
     */
    override fun askForUiConfiguration(configurationListener: AskForUiConfigurationListener) {
        configurationListener.skip()
    }

    override fun setUiConfiguration(configuration: SecureFieldUiConfiguration) = Unit

    /**
     * Abort and busy state come from the delegate, so they reflect whichever interaction it is
     * running.
     */
    override fun abort() {
        delegate.abort()
    }

    override fun isBusy(): Boolean {
        return delegate.isBusy()
    }

    override fun getType(): AccessoryComponentType =
        AccessoryComponentType.MOTO
}
