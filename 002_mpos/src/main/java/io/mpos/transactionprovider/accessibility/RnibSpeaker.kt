/*
 * Maps payment and PIN events to localized phrases and passes them to the platform text-to-speech
 * proxy. Each read method either speaks immediately, interrupting what is playing, or enqueues
 * behind it. When the proxy is null, every call does nothing and isSpeakingAvailable returns
 * false.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.core.common.obfuscated.RnibTextKey
import io.mpos.platform.PlatformToolkit
import io.mpos.shared.transactions.BaseTransaction

open class RnibSpeaker(
    private val platformToolkit: PlatformToolkit,
    private val accessibilityLocalization: AccessibilityLocalization
) {

    /**
     * The proxy is read afresh on each call, so its presence is checked every time.
     */
    open fun stopSpeaking() {
        platformToolkit.textToSpeechProxy?.interrupt()
    }

    /**
     * The amount and currency go to the localization to build the intro, which interrupts any
     * current speech.
     */
    open fun readIntro(transaction: BaseTransaction) {
        val amount = transaction.amount
        val currency = transaction.currency
        speakImmediately(accessibilityLocalization.rnibIntro(amount, currency))
    }

    open fun readTransactionAccepted() {
        speakEnqueued(accessibilityLocalization.rnibText(RnibTextKey.TRANSACTION_ACCEPTED))
    }

    open fun readTransactionApproved() {
        speakEnqueued(accessibilityLocalization.rnibText(RnibTextKey.TRANSACTION_APPROVED))
    }

    open fun readTransactionDecline() {
        speakEnqueued(accessibilityLocalization.rnibText(RnibTextKey.TRANSACTION_DECLINED))
    }

    open fun readTransactionFailed() {
        speakImmediately(accessibilityLocalization.rnibText(RnibTextKey.TRANSACTION_FAILED))
    }

    open fun readTransactionCanceled() {
        speakImmediately(accessibilityLocalization.rnibText(RnibTextKey.PIN_ENTRY_CANCELLED))
    }

    open fun readRemoveCard() {
        speakEnqueued(accessibilityLocalization.rnibText(RnibTextKey.REMOVE_CARD))
    }

    /**
     * This is immediate when PIN entry starts and enqueued after a wrong PIN, so it follows the
     * incorrect message.
     */
    open fun readPinPadDescription(speakImmediately: Boolean) {
        if (speakImmediately) {
            // The Boolean parameter cannot be invoked, so this call resolves to the private
            // function of the same name.
            speakImmediately(accessibilityLocalization.rnibText(RnibTextKey.PIN_PAD_DESCRIPTION))
        } else {
            speakEnqueued(accessibilityLocalization.rnibText(RnibTextKey.PIN_PAD_DESCRIPTION))
        }
    }

    open fun readPinAccepted() {
        speakImmediately(accessibilityLocalization.rnibText(RnibTextKey.PIN_ACCEPTED))
    }

    open fun readPinIncorrect() {
        speakImmediately(accessibilityLocalization.rnibText(RnibTextKey.PIN_IS_INCORRECT))
    }

    open fun readPinIncorrectOnLastTry() {
        speakImmediately(accessibilityLocalization.rnibText(RnibTextKey.PIN_IS_INCORRECT_ON_LAST_TRY))
    }

    open fun isSpeakingAvailable(): Boolean {
        return platformToolkit.textToSpeechProxy != null
    }

    /**
     * stopSpeaking runs first, so anything playing is interrupted before these words are queued.
     */
    private fun speakImmediately(words: String) {
        stopSpeaking()
        speakEnqueued(words)
    }

    private fun speakEnqueued(words: String) {
        platformToolkit.textToSpeechProxy?.speak(words)
    }
}
