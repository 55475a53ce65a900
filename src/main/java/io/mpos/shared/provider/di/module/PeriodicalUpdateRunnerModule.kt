/*
 * Builds a PeriodicalUpdateRunner from the default provider, the executor config, and the shared
 * transaction and accessory-update plugins.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker
import io.mpos.core.common.obfuscated.PeriodicalUpdateRunnerImpl
import io.mpos.shared.TransactionPlugin
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.transactionprovider.DefaultAccessoryModule
import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

@Module
class PeriodicalUpdateRunnerModule {

    /**
     * This provider has no scope, so each injection creates a new runner. Each runner gets its own
     * DefaultAccessoryModule, ProcessTracker and executor, while the plugins stay shared.
     */
    @Provides
    internal fun periodicalUpdateRunner(
            defaultProvider: DefaultProvider,
            @Initial executorConfig: ExecutorConfig,
            accessoryUpdateTrackerPlugin: AccessoryUpdateTracker,
            transactionPlugin: TransactionPlugin
    ): PeriodicalUpdateRunner {
        val module = DefaultAccessoryModule(defaultProvider, ProcessTracker())
        // A pool with one thread, so this runner's scheduled tasks never run concurrently with
        // each other.
        val service: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
        return PeriodicalUpdateRunnerImpl(
                defaultProvider,
                module,
                service,
                executorConfig,
                transactionPlugin,
                accessoryUpdateTrackerPlugin
        )
    }
}
