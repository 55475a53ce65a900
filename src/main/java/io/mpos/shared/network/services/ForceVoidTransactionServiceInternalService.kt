/*
 * Subclass of AbstractSydatraProvider that lets ForceVoidTransactionService post a JSON payload to
 * the URL from createServiceUrl and set the response listener. postRequest takes a payload of type
 * Q and the expected response class T.
 */
package io.mpos.shared.network.services

import io.mpos.core.common.obfuscated.AbstractSydatraProvider
import io.mpos.core.common.obfuscated.HttpServiceListener
import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderOptions

internal class ForceVoidTransactionServiceInternalService(
    deviceInformation: DeviceInformation,
    providerOptions: ProviderOptions,
    httpServiceWrapper: ServiceWrapper,
) : AbstractSydatraProvider(
    deviceInformation,
    providerOptions,
    httpServiceWrapper,
) {
    fun <T, Q> postRequest(payload: Q, response: Class<T>) {
        postJson(createServiceUrl(), payload, response)
    }

    fun <T> setHttpServiceListener(listener: HttpServiceListener<T>) {
        httpServiceListener = listener
    }
}
