/*
 * Defines a closed set of action values for remote log handling: starting, credential updates,
 * clearing logs, transaction status checks, job queueing and running, long-running checks, and job
 * progress reports. Because the hierarchy is sealed, a `when` over it can cover every case without
 * an else branch.
 */
package io.sydatra.payserver.server.service.log.remote

import io.mpos.provider.ProviderMode
import io.mpos.transactions.TransactionStatus
import java.io.File

sealed class RemoteLogAction {

    object Start : RemoteLogAction()

    /**
     * As a data class, two instances are equal only when merchant id, secret and provider mode all
     * match.
     */
    data class UpdateCredentials(
            val merchantId: String,
            val merchantSecret: String,
            val providerMode: ProviderMode) : RemoteLogAction()

    object ClearAllLogs : RemoteLogAction()

    object Empty : RemoteLogAction()

    data class EvaluateTransactionStatus(val transactionStatus: TransactionStatus) : RemoteLogAction()

    object AddJob : RemoteLogAction()

    object RunJob : RemoteLogAction()

    object CheckForLongRunning : RemoteLogAction()

    /**
     * Every job update exposes a uuid that ties it to one job; only the capture and archive
     * successes carry payload files, while failures carry just the uuid.
     */
    sealed class JobUpdate : RemoteLogAction() {

        abstract val uuid: String

        data class SuccessLogCapture(override val uuid: String, val fileList: List<File>) : JobUpdate()

        data class SuccessLogArchive(override val uuid: String, val archive: File) : JobUpdate()

        data class SuccessUpload(override val uuid: String) : JobUpdate()

        data class FailedLogCapture(override val uuid: String) : JobUpdate()

        data class FailedLogArchive(override val uuid: String) : JobUpdate()

        data class FailedUpload(override val uuid: String) : JobUpdate()

        data class FailedServerAuthenticate(override val uuid: String) : JobUpdate()

        data class FailedFileSizeTooBig(override val uuid: String) : JobUpdate()

        data class FailedStopLogging(override val uuid: String) : JobUpdate()


    }
}
