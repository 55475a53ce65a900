/*
 * Supplies the event dispatcher, its executor and the main coroutine scope provider. The
 * dispatcher and scope provider throw NotImplementedError until a platform subclass overrides
 * them.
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

    /**
     * Not scoped, so every injection of this qualified executor creates a new single-thread
     * executor with its own named thread.
     */
    @Provides
    @EventDispatcherExecutor
    open fun provideExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor { r -> Thread(r, "io.sydatra.mpos-event.dispatcher") }
    }

    @Provides
    open fun provideEventDispatcher(@EventDispatcherExecutor executorService: ExecutorService): EventDispatcher {
        throw NotImplementedError("Provide native platform implementation")
    }

    @Provides
    @Singleton
    open fun provideCoroutineScopes(): MainScopeProvider {
        throw NotImplementedError("Provide native platform implementation")
    }
}
