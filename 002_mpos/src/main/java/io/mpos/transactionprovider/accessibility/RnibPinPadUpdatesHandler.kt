/*
 * Speaks PIN pad status changes while text to speech is enabled and tracks which of three attempts
 * is in progress. STARTED resets to the first attempt, and each wrong PIN advances it. pinState
 * and clearPinPadEventSkipped are shared between the retry path and the update path, so the prompt
 * read after a wrong PIN survives the pad's clear event. STARTED must arrive before UPDATED,
 * INCORRECT or LAST_TRY, since pinState is lateinit.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.paymentdetails.PinInformationStatus

open class RnibPinPadUpdatesHandler(
    private val speaker: RnibSpeaker,
    private val stateHolder: RnibTextToSpeechStateHolder,
) {

    fun pinStateChanged(newState: PinInformationStatus, numberOfPinDigits: Int) {
        if (!stateHolder.enabled) return

        when (newState) {
            PinInformationStatus.STARTED -> onPinEntryStarted()
            PinInformationStatus.UPDATED -> interruptIntroductionSpeech(numberOfPinDigits)
            PinInformationStatus.COMPLETED -> speaker.readPinAccepted()
            // LAST_TRY is treated exactly like INCORRECT; which message plays depends only on
            // pinState.
            PinInformationStatus.INCORRECT, PinInformationStatus.LAST_TRY -> readPinIsIncorrect()
        }
    }

    private enum class PinEntry {
        FIRST,
        SECOND,
        LAST
    }

    private lateinit var pinState: PinEntry
    private var clearPinPadEventSkipped = false

    private fun onPinEntryStarted() {
        speaker.readPinPadDescription(true)
        pinState = PinEntry.FIRST
    }

    /**
     * An update with digits always stops speech; a zero-digit update stops it too, unless it is
     * the one clear event expected after a retry.
     */
    private fun interruptIntroductionSpeech(numberOfPinDigits: Int) {
        if (numberOfPinDigits > 0) {
            speaker.stopSpeaking()
            return
        }
        if (!isThisClearPinpadEvent()) {
            speaker.stopSpeaking()
        }
    }

    // After an incorrect PIN the pad sends one clear event with no digits; it is skipped once per retry
    private fun isThisClearPinpadEvent(): Boolean {
        // Example: after one wrong PIN, the state is SECOND and the flag is false. The first
        // zero-digit update returns true, so the incorrect message and description keep playing; a
        // later zero-digit update returns false and stops speech.
        return when (pinState) {
            PinEntry.FIRST -> false
            PinEntry.SECOND -> {
                if (clearPinPadEventSkipped)
                    false
                else {
                    clearPinPadEventSkipped = true
                    true
                }
            }
            PinEntry.LAST -> {
                if (clearPinPadEventSkipped)
                    false
                else {
                    clearPinPadEventSkipped = true
                    true
                }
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
            // The state stays LAST, so any further wrong PIN repeats the last-try message.
            PinEntry.LAST -> {
                clearPinPadEventSkipped = false
                speaker.readPinIncorrectOnLastTry()
            }
        }
    }
}
