/*
 * Uploads one log file for a merchant and reports the outcome through the two callbacks. For any
 * real mode it builds provider options from the parameters and passes them to a new
 * ExternalLogsHTTPService, together with the file, device information and httpServiceWrapper. It
 * then starts that service with a listener that forwards success to onSuccess and forwards
 * failure, with its MposError, to onError.
 */
package io.mpos.externallogger

import io.mpos.core.common.obfuscated.aY
import io.mpos.core.common.obfuscated.aZ
import io.mpos.core.common.obfuscated.bd
import io.mpos.errors.MposError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderMode
import io.mpos.provider.ProviderOptions
import io.mpos.shared.provider.DefaultProviderOptions
import io.mpos.transactions.TransactionAction
import java.util.EnumSet

public class DefaultExternalLogsUploader(
        private val deviceInformation: DeviceInformation,
        private val httpServiceWrapper: bd) : ExternalLogsUploader {


    override fun uploadLogs(uploadLogsParameters: UploadLogsParameters,
                            onSuccess: () -> Unit,
                            onError: (MposError) -> Unit) {
        // the MOCK provider reports success without uploading anything
        if(uploadLogsParameters.providerMode == ProviderMode.MOCK) {
            onSuccess()
            return
        }

        // The options carry only CUSTOMER_IDENTIFICATION as their transaction action. A fresh
        // service is created on each call.
        val providerOptions: ProviderOptions = DefaultProviderOptions(
            uploadLogsParameters.providerMode,
            uploadLogsParameters.merchantIdentifier,
            uploadLogsParameters.merchantSecret,
            EnumSet.of(TransactionAction.CUSTOMER_IDENTIFICATION)
        )

        val externalLogsHTTPService = ExternalLogsHTTPService(
            providerOptions,
            uploadLogsParameters.externalFile,
            deviceInformation,
            httpServiceWrapper
        )

        externalLogsHTTPService.start(object : aZ<Any> {
            // The response value is ignored, so any completion counts as success.
            override fun onHTTPServiceSuccess(httpService: aY?, response: Any?) {
                onSuccess()
            }

            override fun onHTTPServiceFailure(service: aY, error: MposError) {
                onError(error)
            }

        })
    }
}
