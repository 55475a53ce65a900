package io.mpos.externallogger

import io.mpos.errors.MposError

/**
 * Uploads a log file of the integrating application to the backend.
 */
interface ExternalLogsUploader {
    fun uploadLogs(uploadLogsParameters: UploadLogsParameters, onSuccess: () -> Unit, onError: (MposError) -> Unit)
}
