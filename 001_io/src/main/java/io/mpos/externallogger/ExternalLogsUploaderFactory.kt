package io.mpos.externallogger

import io.mpos.platform.DeviceInformation

object ExternalLogsUploaderFactory {
    /**
     * Lets Java call ExternalLogsUploaderFactory.create without going through INSTANCE.
     */
    @JvmStatic
    fun create(deviceInformation: DeviceInformation): ExternalLogsUploader {
        return DefaultExternalLogsUploader(deviceInformation)
    }
}
