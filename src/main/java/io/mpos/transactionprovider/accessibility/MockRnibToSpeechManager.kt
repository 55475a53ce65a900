/*
 * Stands in for the text-to-speech manager in MOCK mode. It hands every collaborator straight to
 * RnibTextToSpeechManager and changes only the availability check.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.shared.transactionprovider.DefaultAccessoryModule

class MockRnibToSpeechManager(
    accessoryModule: DefaultAccessoryModule,
    stateHolder: RnibTextToSpeechStateHolder,
    speaker: RnibSpeaker,
    transactionStateUpdatesHandler: RnibTransactionStateUpdatesHandler,
    pinPadUpdatesHandler: RnibPinPadUpdatesHandler,
    rnibTextToSpeechDisabler: RnibTextToSpeechDisabler
) : RnibTextToSpeechManager(
    accessoryModule = accessoryModule,
    stateHolder = stateHolder,
    speaker = speaker,
    transactionStateUpdatesHandler = transactionStateUpdatesHandler,
    pinPadUpdatesHandler = pinPadUpdatesHandler,
    rnibTextToSpeechDisabler = rnibTextToSpeechDisabler
) {

    /**
     * Returns true without any check, so accessibility mode always counts as available.
     */
    override fun isTextToSpeechAvailable(): Boolean {
        return true
    }
}
