package io.mpos.shared.processors

import dagger.assisted.AssistedFactory
import io.mpos.provider.ProviderMode

/**
 * Builds an [AccountProcessor] for the mode given at call time; Dagger supplies the rest.
 */
@AssistedFactory
interface AccountProcessorFactory {
    fun create(providerMode: ProviderMode): AccountProcessor
}
