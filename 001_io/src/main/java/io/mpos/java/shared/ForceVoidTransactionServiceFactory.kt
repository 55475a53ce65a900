package io.mpos.java.shared

import io.mpos.java.shared.JavaDeviceInformation
import io.mpos.provider.ProviderOptions
import io.mpos.shared.network.services.ForceVoidTransactionService

/**
 * Being a function type, this object can be passed wherever a (ProviderOptions) ->
 * ForceVoidTransactionService is expected.
 */
object ForceVoidTransactionServiceFactory : (ProviderOptions) -> ForceVoidTransactionService {
    override fun invoke(providerOptions: ProviderOptions): ForceVoidTransactionService {
        // Each call builds a new service and a new JavaDeviceInformation, so nothing is cached.
        return ForceVoidTransactionService(providerOptions, JavaDeviceInformation())
    }
}
