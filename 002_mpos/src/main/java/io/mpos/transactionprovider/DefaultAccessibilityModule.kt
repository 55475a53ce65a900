/*
 * Implements AccessibilityModule by forwarding every call to one RnibTextToSpeechManager.
 * Enabling, disabling, the availability check and the enabled listener all read or change that
 * manager's state. The PIN-entry and transaction state updates go to the same manager.
 */
package io.mpos.transactionprovider

import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechManager

/**
 * Open so that subclasses can extend it; it keeps no state of its own beyond the manager.
 */
open class DefaultAccessibilityModule(
    private val rnibTextToSpeechManager: RnibTextToSpeechManager
) : AccessibilityModule {

    override fun isEnabled(): Boolean {
        return rnibTextToSpeechManager.isEnabled
    }

    override fun isAccessibilityModeAvailable(): Boolean {
        return rnibTextToSpeechManager.isTextToSpeechAvailable()
    }

    override fun enableAccessibilityModeForCurrentTransaction(): AccessibilityModule.EnableAccessibilityModeResult {
        // Passes true to enableTextToSpeech and returns the manager's result unchanged.
        return rnibTextToSpeechManager.enableTextToSpeech(true)
    }

    override fun disableAccessibilityMode() {
        rnibTextToSpeechManager.disableTextToSpeech()
    }

    override fun setIsEnabledListener(listener: (Boolean) -> Unit) {
        rnibTextToSpeechManager.setIsEnabledListener(listener)
    }

    fun pinStateChanged(newState: PinInformationStatus, numberOfPinDigits: Int) {
        rnibTextToSpeechManager.pinStateChanged(newState, numberOfPinDigits)
    }

    fun transactionStateChanged(transaction: BaseTransaction) {
        rnibTextToSpeechManager.transactionStateChanged(transaction)
    }
}
