/*
 * Chooses the text-to-speech manager for the provider mode. MOCK mode gets MockRnibToSpeechManager
 * and every other mode gets a plain RnibTextToSpeechManager. Both receive the same six
 * collaborators unchanged, so the choice only changes what isTextToSpeechAvailable returns.
 */
package io.mpos.transactionprovider.accessibility

import io.mpos.provider.ProviderMode
import io.mpos.shared.transactionprovider.DefaultAccessoryModule

object AccessibilityManagerProvider {

    /**
     * Builds a new manager on each call and caches nothing, so callers that must share one manager
     * have to keep the returned instance.
     */
    fun provide(
        providerMode: ProviderMode,
        accessoryModule: DefaultAccessoryModule,
        stateHolder: RnibTextToSpeechStateHolder,
        speaker: RnibSpeaker,
        transactionStateUpdatesHandler: RnibTransactionStateUpdatesHandler,
        pinPadUpdatesHandler: RnibPinPadUpdatesHandler,
        rnibTextToSpeechDisabler: RnibTextToSpeechDisabler
    ): RnibTextToSpeechManager {
        return if (providerMode == ProviderMode.MOCK) {
            MockRnibToSpeechManager(
                accessoryModule = accessoryModule,
                stateHolder = stateHolder,
                speaker = speaker,
                transactionStateUpdatesHandler = transactionStateUpdatesHandler,
                pinPadUpdatesHandler = pinPadUpdatesHandler,
                rnibTextToSpeechDisabler = rnibTextToSpeechDisabler
            )
        } else {
            RnibTextToSpeechManager(
                accessoryModule = accessoryModule,
                stateHolder = stateHolder,
                speaker = speaker,
                transactionStateUpdatesHandler = transactionStateUpdatesHandler,
                pinPadUpdatesHandler = pinPadUpdatesHandler,
                rnibTextToSpeechDisabler = rnibTextToSpeechDisabler
            )
        }
    }
}
