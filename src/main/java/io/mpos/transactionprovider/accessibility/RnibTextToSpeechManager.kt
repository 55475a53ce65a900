/*
 * Decides whether accessibility speech may be switched on for the connected accessory, and passes
 * transaction and PIN updates on to their handlers. enableTextToSpeech checks platform speech, the
 * accessory's presence and type, the transaction state and the current flag in that order, and
 * returns the first failure it finds. The accessory is asked to change mode only when every check
 * passes. The enabled flag lives in the shared state holder that the handlers also read, and the
 * disabler wired in init lets other code call disableTextToSpeech.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.accessories.AccessibilityModeFriendlyAccessory
import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.shared.transactionprovider.DefaultAccessoryModule
import io.mpos.transactionprovider.AccessibilityModule.EnableAccessibilityModeResult
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState

open class RnibTextToSpeechManager(
    private val accessoryModule: DefaultAccessoryModule,
    private val stateHolder: RnibTextToSpeechStateHolder,
    private val speaker: RnibSpeaker,
    private val transactionStateUpdatesHandler: RnibTransactionStateUpdatesHandler,
    private val pinPadUpdatesHandler: RnibPinPadUpdatesHandler,
    rnibTextToSpeechDisabler: RnibTextToSpeechDisabler
) {

    /**
     * This is the same flag the transaction handler checks before it speaks.
     */
    val isEnabled: Boolean
        get() = stateHolder.enabled

    init {
        // The lambda captures this instance during construction, so calling the disabler's
        // function runs disableTextToSpeech on this manager.
        rnibTextToSpeechDisabler.onDisabledFunction = { this.disableTextToSpeech() }
    }

    /**
     * The already-enabled check ignores the argument: a call with false while speech is on returns
     * ERROR_ALREADY_ENABLED and does not disable anything. Use disableTextToSpeech for that.
     */
    fun enableTextToSpeech(enabled: Boolean) = run {
        val accessory = getConnectedAccessory()

        when {
            !speaker.isSpeakingAvailable() -> {
                EnableAccessibilityModeResult.ERROR_INVALID_PLATFORM
            }
            accessory == null -> {
                EnableAccessibilityModeResult.ERROR_ACCESSORY_NOT_CONNECTED
            }
            accessory !is AccessibilityModeFriendlyAccessory -> {
                EnableAccessibilityModeResult.ERROR_INVALID_ACCESSORY
            }
            // Only IDLE and AWAITING_CARD pass. If the handler has not yet seen a transaction, the
            // state is null and the result is ERROR_INVALID_STATE.
            !isTransactionInProperState() -> {
                EnableAccessibilityModeResult.ERROR_INVALID_STATE
            }
            stateHolder.enabled -> {
                EnableAccessibilityModeResult.ERROR_ALREADY_ENABLED
            }
            else -> {
                tryToEnableTextToSpeech(enabled, accessory)
            }
        }
    }

    private fun tryToEnableTextToSpeech(enabled: Boolean, accessory: AccessibilityModeFriendlyAccessory): EnableAccessibilityModeResult {
        // The accessory's accessibility mode is set to match before the flag is set. If it refuses,
        // the flag and speech are left untouched.
        return if (accessory.setAccessibilityModeEnabled(enabled)) {
            // Assigning the flag notifies the holder's listener, even when the new value equals
            // the old one.
            stateHolder.enabled = enabled
            // When enabling, announces the amount and currency of the current transaction,
            // interrupting any speech.
            if (enabled) transactionStateUpdatesHandler.transaction?.let { speaker.readIntro(it) }
            EnableAccessibilityModeResult.SUCCESS
        } else {
            EnableAccessibilityModeResult.ERROR_ACCESSORY_FAILED_TO_ENABLE
        }
    }

    /**
     * Speech stops and the flag clears whatever the accessory is. With no accessory, or one that
     * is not accessibility-friendly, only the local state changes, and the accessory's return
     * value is ignored.
     */
    fun disableTextToSpeech() {
        speaker.stopSpeaking()
        stateHolder.enabled = false
        getConnectedAccessory()?.let {
            if (it is AccessibilityModeFriendlyAccessory) {
                it.setAccessibilityModeEnabled(false)
            }
        }
    }

    fun transactionStateChanged(transaction: Transaction) {
        transactionStateUpdatesHandler.transactionStateChanged(transaction)
    }

    fun pinStateChanged(newState: PinInformationStatus, numberOfPinDigits: Int) {
        pinPadUpdatesHandler.pinStateChanged(newState, numberOfPinDigits)
    }

    /**
     * Both conditions are needed. A missing accessory, or one that is not friendly, counts as
     * unsupported.
     */
    open fun isTextToSpeechAvailable() = run {
        val isSpeakingAvailable = speaker.isSpeakingAvailable()
        val accessory = getConnectedAccessory() as? AccessibilityModeFriendlyAccessory
        val isConnectedAccessoryCompliant = accessory?.isAccessibilityModeSupported() ?: false

        isSpeakingAvailable && isConnectedAccessoryCompliant
    }

    fun setIsEnabledListener(listener: (Boolean) -> Unit) {
        stateHolder.setIsEnabledListener(listener)
    }

    private fun getConnectedAccessory() = accessoryModule.connectedAccessory

    private fun isTransactionInProperState(): Boolean {
        val properStates = setOf(TransactionState.IDLE, TransactionState.AWAITING_CARD)

        return transactionStateUpdatesHandler.transaction?.state in properStates
    }

}
