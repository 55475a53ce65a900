/*
 * Builds the ExternalLogsUploader for Java or Kotlin callers, always as a
 * DefaultExternalLogsUploader given the device information and HTTP service wrapper.
 */
package io.mpos.externallogger

import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.platform.DeviceInformation

object ExternalLogsUploaderFactory {
    /**
     * Lets Java call ExternalLogsUploaderFactory.create without going through INSTANCE.
     */
    @JvmStatic
    fun create(deviceInformation: DeviceInformation, httpServiceWrapper: ServiceWrapper): ExternalLogsUploader {
        return DefaultExternalLogsUploader(deviceInformation, httpServiceWrapper)
    }
}
