package io.mpos.transactionprovider.accessibility

import io.mpos.accessories.AccessibilityModeFriendlyAccessory
import io.mpos.accessories.Accessory
import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.shared.transactionprovider.DefaultAccessoryModule
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.transactionprovider.AccessibilityModule
import io.mpos.transactions.TransactionState

/**
 * Manages RNIB TextToSpeech assistance for accessibility
 */
open class RnibTextToSpeechManager(
    private val accessoryModule: DefaultAccessoryModule,
    private val stateHolder: RnibTextToSpeechStateHolder,
    private val speaker: RnibSpeaker,
    private val transactionStateUpdatesHandler: RnibTransactionStateUpdatesHandler,
    private val pinPadUpdatesHandler: RnibPinPadUpdatesHandler,
    rnibTextToSpeechDisabler: RnibTextToSpeechDisabler
) {
    /**
     * Routes disabling back here, so an ended transaction also switches off the accessory's
     * accessibility mode.
     */
    init {
        rnibTextToSpeechDisabler.onDisabledFunction = { disableTextToSpeech() }
    }

    fun isEnabled() = stateHolder.enabled

    /**
     * Enables text to speech support. Requires speaking to be available on the platform and a connected
     * accessory that supports accessibility mode.
     *
     * @param enabled Enabled state stored once the accessory has switched to accessibility mode
     * @return Result of enabling of the feature. ERROR_ACCESSORY_FAILED_TO_ENABLE result means that enabling accessibility mode failed in connected accessory.
     */
    fun enableTextToSpeech(enabled: Boolean): AccessibilityModule.EnableAccessibilityModeResult {
        val connectedAccessory = getConnectedAccessory()
        // The checks run in this order, so only the first failing condition is reported.
        // ERROR_ALREADY_ENABLED comes only after the platform, accessory and state checks pass.
        return when {
            !speaker.isSpeakingAvailable() -> AccessibilityModule.EnableAccessibilityModeResult.ERROR_INVALID_PLATFORM
            connectedAccessory == null -> AccessibilityModule.EnableAccessibilityModeResult.ERROR_ACCESSORY_NOT_CONNECTED
            connectedAccessory !is AccessibilityModeFriendlyAccessory -> AccessibilityModule.EnableAccessibilityModeResult.ERROR_INVALID_ACCESSORY
            !isTransactionInProperState() -> AccessibilityModule.EnableAccessibilityModeResult.ERROR_INVALID_STATE
            stateHolder.enabled -> AccessibilityModule.EnableAccessibilityModeResult.ERROR_ALREADY_ENABLED
            else -> return tryToEnableTextToSpeech(enabled, connectedAccessory)
        }
    }

    private fun tryToEnableTextToSpeech(
        enabled: Boolean,
        accessory: AccessibilityModeFriendlyAccessory
    ): AccessibilityModule.EnableAccessibilityModeResult {
        val result: AccessibilityModule.EnableAccessibilityModeResult

        if (accessory.setAccessibilityModeEnabled(enabled)) {
            // Stored only after the accessory accepted the mode, which is set to match.
            stateHolder.enabled = enabled
            // No intro is read when disabling or when no transaction update has been seen yet.
            if (enabled) transactionStateUpdatesHandler.transaction?.let {
                speaker.readIntro(it)
            }

            result = AccessibilityModule.EnableAccessibilityModeResult.SUCCESS
        } else {
            result =
                AccessibilityModule.EnableAccessibilityModeResult.ERROR_ACCESSORY_FAILED_TO_ENABLE
        }

        return result
    }

    fun disableTextToSpeech() {
        // Stops current speech first. The accessory is switched back only if one is connected and
        // supports the mode; otherwise only the local state changes.
        speaker.stopSpeaking()
        stateHolder.enabled = false
        (getConnectedAccessory() as? AccessibilityModeFriendlyAccessory)?.setAccessibilityModeEnabled(false)
    }

    fun transactionStateChanged(transaction: BaseTransaction) {
        transactionStateUpdatesHandler.transactionStateChanged(transaction)
    }

    fun pinStateChanged(newState: PinInformationStatus, numberOfPinDigits: Int) {
        pinPadUpdatesHandler.pinStateChanged(newState, numberOfPinDigits)
    }

    /**
     * Reports capability only, not whether speech is currently enabled.
     */
    open fun isTextToSpeechAvailable(): Boolean {
        val speakingAvailable = speaker.isSpeakingAvailable()
        val accessoryAccessibilityModeCheck =
            (getConnectedAccessory() as? AccessibilityModeFriendlyAccessory)?.isAccessibilityModeSupported()
                ?: false
        return speakingAvailable && accessoryAccessibilityModeCheck
    }

    fun setIsEnabledListener(listener: (Boolean) -> Unit) {
        stateHolder.setIsEnabledListener(listener)
    }

    //region helpers
    private fun getConnectedAccessory(): Accessory? = accessoryModule.getConnectedAccessory()

    /**
     * False when no transaction has been seen yet, so enabling fails with ERROR_INVALID_STATE
     * before the first update.
     */
    private fun isTransactionInProperState() =
        transactionStateUpdatesHandler.transaction?.let {
            (it.state == TransactionState.IDLE || it.state == TransactionState.AWAITING_CARD)
        } ?: false
    //endregion
}
