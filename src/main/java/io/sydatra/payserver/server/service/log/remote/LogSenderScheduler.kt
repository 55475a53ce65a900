/*
 * Runs log-archive uploads through two executors. Each Send request goes to the work executor,
 * which calls the external uploader. The uploader's success or error is then turned into a
 * LogSender response, and that response is delivered on the callback executor. Every response
 * carries the request's uuid, so callers can match outcomes to requests. The class keeps no state
 * besides its three collaborators.
 */
package io.sydatra.payserver.server.service.log.remote

import io.mpos.errors.ErrorType
import io.mpos.externallogger.ExternalLogsUploader
import io.mpos.externallogger.UploadLogsParameters
import java.util.concurrent.Executor

class LogSenderScheduler(
        internal val callbackExecutor: Executor,
        private val logWorkExecutor: Executor,
        private val loggerUploader: ExternalLogsUploader) : LogSender {

    override fun invoke(request: LogSender.Request, callback: (LogSender.Response) -> Unit) {
        // The upload is handed to logWorkExecutor instead of being run here; which thread runs it
        // depends on that executor.
        logWorkExecutor.execute {
            when (request) {
                is LogSender.Request.Send -> loggerUploader.uploadLogs(
                        UploadLogsParameters(
                                request.providerMode,
                                request.merchantId,
                                request.merchantSecret,
                                request.archiveFile
                        ),
                        onSuccess = {
                            callbackExecutor.execute { callback(LogSender.Response.Success(request.uuid))}
                        },
                        onError = { error ->
                            callbackExecutor.execute {
                                // Only three error types get a specific response. For example,
                                // SERVER_PAYLOAD_EXCEEDED yields FailedFileSizeTooBig. Every other
                                // error type falls to the generic Failed, so a new error type
                                // needs a branch here to be reported separately.
                                callback(when(error.errorType) {
                                    ErrorType.SERVER_PAYLOAD_EXCEEDED ->
                                        LogSender.Response.FailedFileSizeTooBig(request.uuid)
                                    ErrorType.SERVER_STOP_ACTION ->
                                        LogSender.Response.FailedStopLogging(request.uuid)
                                    ErrorType.SERVER_AUTHENTICATION_FAILED ->
                                        LogSender.Response.FailedAuthentication(request.uuid)
                                    else -> LogSender.Response.Failed(request.uuid)
                                })
                            }
                        }
                )
            }
        }
    }
}
