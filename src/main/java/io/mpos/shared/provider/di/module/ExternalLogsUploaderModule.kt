/*
 * Builds an ExternalLogsUploader from device information and an HTTP service wrapper. No scope is
 * declared, so Dagger creates a new DefaultExternalLogsUploader for each injection.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.externallogger.DefaultExternalLogsUploader
import io.mpos.externallogger.ExternalLogsUploader
import io.mpos.platform.DeviceInformation

@Module
class ExternalLogsUploaderModule {

    @Provides
    fun externalLogsUploader(
        deviceInformation: DeviceInformation,
        httpServiceWrapper: ServiceWrapper
    ): ExternalLogsUploader {
        return DefaultExternalLogsUploader(deviceInformation, httpServiceWrapper)
    }
}
