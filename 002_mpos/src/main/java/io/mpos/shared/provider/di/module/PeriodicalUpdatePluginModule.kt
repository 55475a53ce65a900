/*
 * Provides the transaction plugin and the accessory update tracker as singletons. Every periodic
 * update runner therefore receives the same instance of each.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker
import io.mpos.shared.TransactionPlugin
import javax.inject.Singleton

@Module
internal class PeriodicalUpdatePluginModule {

    @Singleton
    @Provides
    fun transactionPlugin() = TransactionPlugin()

    @Singleton
    @Provides
    internal fun accessoryUpdateTrackerPlugin() = AccessoryUpdateTracker()
}
