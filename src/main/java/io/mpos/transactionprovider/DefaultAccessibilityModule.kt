/*
 * Implements the accessibility module by forwarding each call to the text-to-speech manager it is
 * given, and keeps no state of its own. Beyond the interface methods, it also exposes hooks for
 * PIN and transaction state changes, which are relayed to the same manager.
 */
package io.mpos.transactionprovider

import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechManager
import io.mpos.transactions.Transaction

open class DefaultAccessibilityModule(
    private val rnibTextToSpeechManager: RnibTextToSpeechManager
) : AccessibilityModule {

    override fun isEnabled(): Boolean = rnibTextToSpeechManager.isEnabled

    override fun isAccessibilityModeAvailable(): Boolean = rnibTextToSpeechManager.isTextToSpeechAvailable()

    /**
     * Always passes true to enableTextToSpeech and hands the manager's result back unchanged.
     */
    override fun enableAccessibilityModeForCurrentTransaction(): AccessibilityModule.EnableAccessibilityModeResult = rnibTextToSpeechManager.enableTextToSpeech(true)

    override fun disableAccessibilityMode() = rnibTextToSpeechManager.disableTextToSpeech()

    override fun setIsEnabledListener(listener: (Boolean) -> Unit) {
        rnibTextToSpeechManager.setIsEnabledListener(listener)
    }

    fun pinStateChanged(newState: PinInformationStatus, numberOfPinDigits: Int) {
        rnibTextToSpeechManager.pinStateChanged(newState, numberOfPinDigits)
    }

    fun transactionStateChanged(transaction: Transaction) {
        rnibTextToSpeechManager.transactionStateChanged(transaction)
    }
}
