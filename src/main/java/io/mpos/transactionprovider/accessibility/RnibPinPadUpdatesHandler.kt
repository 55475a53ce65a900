/*
 * Turns PIN pad status updates into speech, but only while the shared state holder reports
 * text-to-speech as enabled. It tracks which PIN attempt is in progress, moving from first to
 * second to last on each incorrect result. On a retry, it uses that attempt to treat the first
 * zero-digit update as the clear-pad event, so that event does not cut off the spoken pad
 * description. STARTED must arrive before any UPDATED, INCORRECT or LAST_TRY status, because
 * pinState is lateinit and reading it earlier throws.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.paymentdetails.PinInformationStatus

open class RnibPinPadUpdatesHandler(
    private val speaker: RnibSpeaker,
    private val stateHolder: RnibTextToSpeechStateHolder
) {

    private enum class PinEntry {
        FIRST, SECOND, LAST
    }

    private lateinit var pinState: PinEntry
    /**
     * Reset to false on every incorrect result, so the next attempt skips exactly one zero-digit
     * update.
     */
    private var clearPinPadEventSkipped = false

    fun pinStateChanged(newState: PinInformationStatus, numberOfPinDigits: Int) {
        if (!stateHolder.enabled) {
            return
        }
        when (newState) {
            PinInformationStatus.STARTED -> onPinEntryStarted()
            PinInformationStatus.UPDATED -> interruptIntroductionSpeech(numberOfPinDigits)
            PinInformationStatus.COMPLETED -> speaker.readPinAccepted()
            // LAST_TRY is handled the same as INCORRECT; which message is spoken depends on the
            // tracked attempt, not on this status.
            PinInformationStatus.INCORRECT,
            PinInformationStatus.LAST_TRY -> readPinIsIncorrect()
            else -> {
            }
        }
    }

    private fun onPinEntryStarted() {
        speaker.readPinPadDescription(true)
        pinState = PinEntry.FIRST
    }

    /**
     * Any typed digit stops the speech at once; a zero-digit update also stops it, unless it is
     * the first such update in a retry.
     */
    private fun interruptIntroductionSpeech(numberOfPinDigits: Int) {
        if (numberOfPinDigits > 0) {
            speaker.stopSpeaking()
            return
        }

        if (isThisClearPinpadEvent()) return

        speaker.stopSpeaking()
    }

    private fun isThisClearPinpadEvent(): Boolean {
        // On the first attempt no clear event is expected, so every zero-digit update stops
        // speech.
        return when (pinState) {
            PinEntry.FIRST -> false
            // Example: after one INCORRECT, pinState is SECOND; the first zero-digit UPDATED is
            // skipped and the speech continues, while the next zero-digit UPDATED stops it.
            PinEntry.SECOND -> {
                // In second entry there is always 1 clear pinpad event
                if (clearPinPadEventSkipped) {
                    return false
                }
                // Clear pinpad event occurred, now user starts entering PIN
                clearPinPadEventSkipped = true
                return true
            }
            PinEntry.LAST -> {
                // In third entry (last one) there is always 1 clear pinpad event
                if (clearPinPadEventSkipped) {
                    return false
                }
                // Clear pinpad event occurred, now user starts entering PIN
                clearPinPadEventSkipped = true
                return true
            }
        }
    }

    private fun readPinIsIncorrect() {
        when (pinState) {
            PinEntry.FIRST -> {
                pinState = PinEntry.SECOND
                clearPinPadEventSkipped = false
                speaker.readPinIncorrect()
                speaker.readPinPadDescription(false)
            }
            PinEntry.SECOND -> {
                pinState = PinEntry.LAST
                clearPinPadEventSkipped = false
                speaker.readPinIncorrect()
                speaker.readPinPadDescription(false)
            }
            // pinState stays LAST, so any further incorrect result reads the last-try message
            // again without a pad description.
            PinEntry.LAST -> {
                clearPinPadEventSkipped = false
                speaker.readPinIncorrectOnLastTry()
            }
        }
    }
}
