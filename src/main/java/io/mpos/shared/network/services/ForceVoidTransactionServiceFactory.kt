package io.mpos.shared.network.services

import dagger.assisted.AssistedFactory
import io.mpos.provider.ProviderOptions

/**
 * Builds a [ForceVoidTransactionService] for the provider options given at call time; Dagger
 * supplies the device information and the HTTP service wrapper.
 */
@AssistedFactory
interface ForceVoidTransactionServiceFactory {
    fun create(providerOptions: ProviderOptions): ForceVoidTransactionService
}
