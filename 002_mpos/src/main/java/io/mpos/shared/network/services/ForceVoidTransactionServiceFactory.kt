/*
 * Builds force void services, combining injected device information and backend context with
 * provider options given per call.
 */
package io.mpos.shared.network.services

import io.mpos.core.common.obfuscated.BackendServiceContext
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderOptions
import javax.inject.Inject

internal open class ForceVoidTransactionServiceFactory @Inject constructor(
    private val deviceInformation: DeviceInformation,
    private val httpServiceWrapper: BackendServiceContext
) {

    /**
     * Each call makes a new service, so endpoint and listener state stay per instance.
     */
    open fun create(providerOptions: ProviderOptions): ForceVoidTransactionService {
        return ForceVoidTransactionService(providerOptions, deviceInformation, httpServiceWrapper)
    }
}
