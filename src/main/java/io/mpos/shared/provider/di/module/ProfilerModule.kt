/*
 * Supplies a single Profiler per component; open so subclass modules can substitute it.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.shared.helper.Profiler
import javax.inject.Singleton

@Module
open class ProfilerModule {

    @Provides
    @Singleton
    open fun provideProfiler(): Profiler = Profiler()
}
