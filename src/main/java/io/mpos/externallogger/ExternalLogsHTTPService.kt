/*
 * Sends one file as a multipart POST to the "logs" endpoint with API version v1. Setup from
 * provider options, device information and the service wrapper is passed to the base HTTP service.
 */
package io.mpos.externallogger

import io.mpos.core.common.obfuscated.BaseHttpService
import io.mpos.core.common.obfuscated.HttpServiceListener
import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderOptions
import java.io.File

class ExternalLogsHTTPService(providerOptions : ProviderOptions, private val file: File, deviceInformation: DeviceInformation,
                              httpServiceWrapper: ServiceWrapper) : BaseHttpService(deviceInformation, providerOptions,
        httpServiceWrapper)  {

    
    private val endpointTemplate = "logs"

    /**
     * The endpoint is set before createServiceUrl is called, so the URL is built from it.
     */
    fun start(listener: HttpServiceListener<*>) {
        this.httpServiceListener = listener
        setEndPoint(endpointTemplate)
        postMultipart(createServiceUrl(), file)
    }

    override fun getApiVersion(): String {
        return "v1"
    }
}
