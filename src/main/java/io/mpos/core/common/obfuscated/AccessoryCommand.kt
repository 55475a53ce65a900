/*
 * Defines a closed set of immutable commands sent to a card accessory: connecting, disconnecting,
 * starting a transaction, reporting online approval, showing text and detecting a magstripe swipe.
 * Because the class is sealed, a `when` over these commands can be exhaustive without an else
 * branch.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import java.util.EnumSet

sealed class AccessoryCommand {
    data class ConnectToAccessory(val clientSideAccessoryId: String, val accessoryParameters: AccessoryParameters) : AccessoryCommand()
    data class DisconnectFromAccessory(val accessoryId: String) : AccessoryCommand()
    /**
     * interfaces is an EnumSet, so a single command can enable several card-reading interfaces at
     * once.
     */
    data class StartTransaction(val transactionId: String, val accessoryId: String, val interfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface>) : AccessoryCommand()
    data class OnlineAuthorisationApproved(val transactionId: String, val accessoryId: String) : AccessoryCommand()
    /**
     * Text and duration come from the nested enums rather than free strings, so the accessory can
     * only be told to show one of these fixed messages.
     */
    data class DisplayText(val accessoryId: String, val terminalText: DisplayText.TerminalText, val duration: DisplayText.DisplayDuration) : AccessoryCommand() {
        enum class TerminalText {
            REGISTERING_TRANSACTION, TRANSACTION_APPROVED, REMOVE_CARD, MAGSTRIPE_SWIPE, GENERIC_ERROR, TRANSACTION_ABORTING
        }

        enum class DisplayDuration {
            DEFAULT, SHORT, LONG
        }
    }
    data class DetectMagstripe(val transactionId: String, val accessoryId: String) : AccessoryCommand()
}
