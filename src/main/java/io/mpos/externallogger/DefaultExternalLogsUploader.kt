/*
 * Uploads a log file to the backend and reports the outcome through two callbacks. Each call
 * builds provider options from the parameters, creates a new ExternalLogsHTTPService and starts
 * it. The start call passes a listener that forwards success to onSuccess, ignoring the response
 * body, and forwards failure to onError.
 */
package io.mpos.externallogger

import io.mpos.core.common.obfuscated.HttpService
import io.mpos.core.common.obfuscated.HttpServiceListener
import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.errors.MposError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderMode
import io.mpos.shared.provider.DefaultProviderOptions
import io.mpos.transactions.TransactionAction
import java.util.EnumSet

class DefaultExternalLogsUploader(private val deviceInformation: DeviceInformation, private val httpServiceWrapper: ServiceWrapper) : ExternalLogsUploader{


    override fun uploadLogs(uploadLogsParameters : UploadLogsParameters, onSuccess: () -> Unit, onError: (MposError) -> Unit) {
        // In mock mode no request is made and success is reported at once, so onError is never
        // called.
        if (uploadLogsParameters.providerMode == ProviderMode.MOCK) {
            onSuccess()
            return
        }
        // The merchant credentials come straight from the parameters, and customer identification
        // is the only action enabled in the options.
        val options = DefaultProviderOptions(uploadLogsParameters.providerMode,
                uploadLogsParameters.merchantIdentifier,
                uploadLogsParameters.merchantSecret,
                EnumSet.of(TransactionAction.CUSTOMER_IDENTIFICATION))
        ExternalLogsHTTPService(options, uploadLogsParameters.externalFile,
                deviceInformation, httpServiceWrapper)
                .start(object : HttpServiceListener<Any> {
                    override fun onHTTPServiceSuccess(service: HttpService?, response: Any?) {
                        onSuccess()
                    }

                    override fun onHTTPServiceFailure(service: HttpService, error: MposError) {
                        onError(error)
                    }

                })
    }

}
