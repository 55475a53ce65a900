/*
 * Builds the periodic update runner from the default provider, the initial executor config and the
 * two singleton plugins. The binding is unscoped, so each injection creates a new runner. Each new
 * runner also gets its own accessory module, process tracker and executor. Only the provider,
 * config and plugins are shared between runners.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker
import io.mpos.core.common.obfuscated.CyclicUpdateRunner
import io.mpos.shared.TransactionPlugin
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.transactionprovider.DefaultAccessoryModule
import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner
import java.util.concurrent.Executors

@Module
internal class PeriodicalUpdateRunnerModule {
    @Provides
    internal fun periodicalUpdateRunner(
        defaultProvider: DefaultProvider,
        @Initial executorConfig: ExecutorConfig,
        accessoryUpdateTrackerPlugin: AccessoryUpdateTracker,
        transactionPlugin: TransactionPlugin,
    ): PeriodicalUpdateRunner {
        val module = DefaultAccessoryModule(defaultProvider, ProcessTracker())
        // With a single thread, the scheduled tasks of one runner never run at the same time as
        // each other.
        val service = Executors.newScheduledThreadPool(1)
        return CyclicUpdateRunner(
            defaultProvider,
            module,
            service,
            executorConfig,
            transactionPlugin,
            accessoryUpdateTrackerPlugin,
        )
    }
}
