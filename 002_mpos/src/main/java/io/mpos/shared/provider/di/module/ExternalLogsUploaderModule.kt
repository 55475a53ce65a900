/*
 * Dagger module that binds ExternalLogsUploader to a DefaultExternalLogsUploader, built from the
 * injected DeviceInformation and bd instances.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.bd
import io.mpos.externallogger.DefaultExternalLogsUploader
import io.mpos.externallogger.ExternalLogsUploader
import io.mpos.platform.DeviceInformation

@Module
class ExternalLogsUploaderModule {

    /**
     * Without a scope annotation, Dagger builds a new uploader for every injection request.
     */
    @Provides
    fun externalLogsUploader(
        deviceInformation: DeviceInformation,
        httpServiceWrapper: bd
    ): ExternalLogsUploader {
        return DefaultExternalLogsUploader(deviceInformation, httpServiceWrapper)
    }
}
