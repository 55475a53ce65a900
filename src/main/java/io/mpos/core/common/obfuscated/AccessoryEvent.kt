/*
 * Defines the events an accessory can report, as a sealed hierarchy that subtypes
 * TransactionCommand, so they can be carried wherever transaction commands are. Connection,
 * disconnection and displayed text sit at the top level, card events sit under CardEvent, and Idle
 * is a single shared object.
 */
package io.mpos.core.common.obfuscated

internal sealed class AccessoryEvent : TransactionCommand() {
    data class AccessoryConnected(
        val clientSideAccessoryId: String,
        val accessoryId: String
    ) : AccessoryEvent() {
        /**
         * Overrides the data class default so the text starts with Connected rather than the class
         * name, while equals and hashCode still compare both ids.
         */
        override fun toString() = "Connected(clientSideAccessoryId=$clientSideAccessoryId, accessoryId=$accessoryId)"
    }

    data class AccessoryDisconnected(
        val accessoryId: String
    ) : AccessoryEvent() {
        override fun toString() = "Disconnected(accessoryId=$accessoryId)"
    }

    data class TextDisplayedSuccess(
        val accessoryId: String,
        private val terminalText: AccessoryCommand.DisplayText.TerminalText
    ) : AccessoryEvent()

    /**
     * The fields of these events are private, but as data class constructor properties they still
     * take part in equals, hashCode and the generated toString.
     */
    sealed class CardEvent : AccessoryEvent() {
        data class IccCardDetected(
            private val accessoryId: String,
            private val transactionId: String
        ) : CardEvent()

        data class MagstripeCardDetected(
            private val accessoryId: String,
            private val transactionId: String
        ) : CardEvent()

        data class IccCardInvalid(
            private val accessoryId: String,
            private val transactionId: String
        ) : CardEvent()

        data class CardRemoved(
            private val accessoryId: String,
            private val transactionId: String
        ) : CardEvent()

        data class PerformOnlineAuthorization(
            private val accessoryId: String,
            private val transactionId: String,
            private val transactionSource: PaymentVerificationDetails.CardReadMode
        ) : CardEvent()

        data class Approved(
            private val accessoryId: String,
            private val transactionId: String
        ) : AccessoryEvent()

    }

    object Idle : AccessoryEvent()
}
