package io.mpos.java.shared

import io.mpos.java.Mpos
import io.mpos.provider.ProviderOptions
import io.mpos.shared.network.services.ForceVoidTransactionService

/**
 * Being a function type, this object can be passed wherever a (ProviderOptions) ->
 * ForceVoidTransactionService is expected.
 */
object ForceVoidTransactionServiceFactory : (ProviderOptions) -> ForceVoidTransactionService {
    override fun invoke(providerOptions: ProviderOptions): ForceVoidTransactionService {
        // Each call builds a new service; the device information and the HTTP service wrapper
        // come from the SDK component's wiring.
        return Mpos.sdkComponent.forceVoidTransactionService().create(providerOptions)
    }
}
