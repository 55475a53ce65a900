/*
 * Binds the provider-scoped Executor to the Bolts Task background executor; a subclass can
 * override this binding.
 */
package io.mpos.shared.provider.di.module

import bolts.Task
import dagger.Module
import dagger.Provides
import io.mpos.shared.provider.di.ProviderScope
import java.util.concurrent.Executor

@Module
open class ExecutorsModule {

    @Provides
    @ProviderScope
    open fun provideExecutorService(): Executor {
        return Task.BACKGROUND_EXECUTOR
    }
}
