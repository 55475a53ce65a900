/*
 * Declares a Dagger singleton provider of DeviceInformation that each platform must override in a
 * subclass.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.platform.DeviceInformation
import javax.inject.Singleton

@Module
open class DeviceInformationModule {

    @Provides
    @Singleton
    open fun deviceInformation(): DeviceInformation {
        // Any graph built with this base module fails here the first time DeviceInformation is
        // requested.
        throw NotImplementedError("Provide native platform implementation")
    }
}
