/*
 * Provides one TransactionPlugin and one AccessoryUpdateTracker per component.
 * PeriodicalUpdateRunnerModule injects these, so every runner it builds shares the same plugin
 * instances.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker
import io.mpos.shared.TransactionPlugin
import javax.inject.Singleton

@Module
class PeriodicalUpdatePluginModule {

    @Singleton
    @Provides
    fun transactionPlugin(): TransactionPlugin = TransactionPlugin()

    @Singleton
    @Provides
    internal fun accessoryUpdateTrackerPlugin(): AccessoryUpdateTracker = AccessoryUpdateTracker()
}
