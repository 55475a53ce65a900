/*
 * Supplies a single-thread executor for event dispatching. The EventDispatcher and
 * MainScopeProvider bindings throw here, so a platform subclass has to override them.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.platform.EventDispatcher
import io.mpos.platform.MainScopeProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Singleton

@Module
open class EventDispatcherModule {

    @Provides
    @EventDispatcherExecutor
    open fun provideExecutor(): ExecutorService {
        // With one worker thread, submitted events run one at a time in submission order, and the
        // fixed thread name identifies that thread in dumps.
        return Executors.newSingleThreadExecutor { r ->
            Thread(r, "io.example.mpos-event.dispatcher")
        }
    }

    @Provides
    open fun provideEventDispatcher(
        @EventDispatcherExecutor executorService: ExecutorService
    ): EventDispatcher {
        throw NotImplementedError("Provide native platform implementation")
    }

    @Singleton
    @Provides
    open fun provideCoroutineScopes(): MainScopeProvider {
        throw NotImplementedError("Provide native platform implementation")
    }

}
