/*
 * Uploader that makes no request and always reports success immediately.
 */
package io.mpos.externallogger

import io.mpos.errors.MposError

class MockedExternalLogsUploader : ExternalLogsUploader {
    override fun uploadLogs(uploadLogsParameters: UploadLogsParameters, onSuccess: () -> Unit, onError: (MposError) -> Unit) {
        onSuccess()
    }
}
