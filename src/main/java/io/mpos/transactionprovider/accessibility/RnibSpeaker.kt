/*
 * Turns cardholder events into spoken text through the platform toolkit's text-to-speech proxy,
 * using strings from the accessibility localization. Each read method either queues its text
 * behind whatever is playing or interrupts current speech first and then queues. When the proxy is
 * null, every read and stop call does nothing, and isSpeakingAvailable reports false.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.core.common.obfuscated.CardholderMessage
import io.mpos.platform.PlatformToolkit
import io.mpos.transactions.Transaction

open class RnibSpeaker(private val platformToolkit: PlatformToolkit, private val accessibilityLocalization: AccessibilityLocalization) {

    open fun stopSpeaking() {
        platformToolkit.textToSpeechProxy?.interrupt()
    }

    /**
     * The amount and currency are read from the transaction passed in, and the intro cuts off any
     * speech in progress.
     */
    open fun readIntro(transaction: Transaction) = speakImmediately(accessibilityLocalization.rnibIntro(transaction.amount, transaction.currency))

    /**
     * The accepted, approved and declined outcomes wait behind current speech, while failure and
     * cancellation interrupt it.
     */
    open fun readTransactionAccepted() = speakEnqueued(accessibilityLocalization.rnibText(CardholderMessage.TRANSACTION_ACCEPTED))

    open fun readTransactionApproved() = speakEnqueued(accessibilityLocalization.rnibText(CardholderMessage.TRANSACTION_APPROVED))

    open fun readTransactionDecline() = speakEnqueued(accessibilityLocalization.rnibText(CardholderMessage.TRANSACTION_DECLINED))

    open fun readTransactionFailed() = speakImmediately(accessibilityLocalization.rnibText(CardholderMessage.TRANSACTION_FAILED))

    open fun readTransactionCanceled() = speakImmediately(accessibilityLocalization.rnibText(CardholderMessage.PIN_ENTRY_CANCELLED))

    open fun readRemoveCard() = speakEnqueued(accessibilityLocalization.rnibText(CardholderMessage.REMOVE_CARD))

    /**
     * The caller decides whether the description interrupts current speech or waits its turn.
     */
    open fun readPinPadDescription(speakImmediately: Boolean) {
        if (speakImmediately) {
            speakImmediately(accessibilityLocalization.rnibText(CardholderMessage.PIN_PAD_DESCRIPTION))
        } else {
            speakEnqueued(accessibilityLocalization.rnibText(CardholderMessage.PIN_PAD_DESCRIPTION))
        }
    }

    /**
     * PIN feedback always interrupts, so it is never queued behind a longer message.
     */
    open fun readPinAccepted() = speakImmediately(accessibilityLocalization.rnibText(CardholderMessage.PIN_ACCEPTED))

    open fun readPinIncorrect() = speakImmediately(accessibilityLocalization.rnibText(CardholderMessage.PIN_IS_INCORRECT))

    open fun readPinIncorrectOnLastTry() = speakImmediately(accessibilityLocalization.rnibText(CardholderMessage.PIN_IS_INCORRECT_ON_LAST_TRY))

    open fun isSpeakingAvailable() = platformToolkit.textToSpeechProxy != null

    /**
     * The interrupt must come before the speak call; in the other order the new words would be cut
     * off as well.
     */
    private fun speakImmediately(words: String) {
        stopSpeaking()
        speakEnqueued(words)
    }

    private fun speakEnqueued(words: String) {
        platformToolkit.textToSpeechProxy?.speak(words)
    }

}
