package io.sydatra.payserver.server.service.log.remote

import io.mpos.provider.ProviderMode
import java.io.File

interface LogSender {
    /**
     * Invoke a send request on the log sender.
     */
    operator fun invoke(request: Request, callback: (Response) -> Unit)

    /**
     * Request and Response are sealed, so a when over them can cover every case without an else
     * branch.
     */
    sealed class Request {

        /**
         * Send a new archive file for the given parameters.
         */
        data class Send(
                val uuid: String,
                val merchantId: String,
                val merchantSecret: String,
                val providerMode: ProviderMode,
                val archiveFile: File
        ) : Request()

    }

    sealed class Response {

        /**
         * Each response carries the uuid of the Send request it answers, so a caller can match
         * replies to outstanding requests.
         */
        abstract val uuid: String

        /**
         * Response when the log sending was a success.
         */
        data class Success(override val uuid: String) : Response()

        /**
         * Response when the log sending failed.
         */
        data class Failed(override val uuid: String) : Response()

        /**
         * Response when the file size was too big.
         */
        data class FailedFileSizeTooBig(override val uuid: String) : Response()

        /**
         * Response when the server requested to stop logging.
         */
        data class FailedStopLogging(override val uuid: String) : Response()
        /**
         * Response when the external logger credentials are not valid.
         */
        data class FailedAuthentication(override val uuid: String) : Response()

    }

}
