/*
 * Posts one file as a multipart request to the "logs" endpoint using API version v1, building on
 * aX with the given options, device information and httpServiceWrapper.
 */
package io.mpos.externallogger

import io.mpos.core.common.obfuscated.aX
import io.mpos.core.common.obfuscated.aZ
import io.mpos.core.common.obfuscated.bd
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderOptions
import java.io.File

internal class ExternalLogsHTTPService(providerOptions: ProviderOptions,
                                       private val file: File,
                                       deviceInformation: DeviceInformation,
                                       httpServiceWrapper: bd
                                       ) : aX(deviceInformation, providerOptions, httpServiceWrapper) {

    private val endpointTemplate = "logs"

    override fun getApiVersion(): String {
        return "v1"
    }

    /**
     * The listener and endpoint are set before the URL is built and the post begins. Results reach
     * the caller only through the listener.
     */
    fun start(listener: aZ<*>) {
        this.httpServiceListener = listener
        this.setEndPoint(endpointTemplate)
        this.postMultipart(this.createServiceUrl(), file)
    }

}
