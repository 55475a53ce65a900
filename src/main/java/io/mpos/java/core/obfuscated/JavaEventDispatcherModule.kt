/*
 * Provides the event dispatcher and the main coroutine scope, each backed by its own newly created
 * single-thread executor, so dispatched events and main-scope work each run one at a time and in
 * order on a single thread.
 */
package io.mpos.java.core.obfuscated

import io.mpos.java.internal.JavaEventDispatcher
import io.mpos.platform.EventDispatcher
import io.mpos.platform.MainScopeProvider
import io.mpos.shared.provider.di.module.EventDispatcherModule
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher

class JavaEventDispatcherModule : EventDispatcherModule() {

    override fun provideEventDispatcher(executorService: ExecutorService): EventDispatcher {
        return JavaEventDispatcher(Executors.newSingleThreadExecutor(::createDispatcherThread))
    }

    override fun provideCoroutineScopes(): MainScopeProvider {
        return MainScopeProvider(Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    }

    /**
     * Thread factory for the dispatcher's executor; it gives the worker thread a fixed name so it
     * can be told apart in thread dumps and logs.
     */
    private fun createDispatcherThread(runnable: Runnable): Thread {
        return Thread(runnable, "io.sydatra.mpos-event.dispatcher")
    }
}
