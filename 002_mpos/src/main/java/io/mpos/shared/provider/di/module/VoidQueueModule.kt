/*
 * Dagger bindings for the provider-scoped void queue. The queue is a DefaultVoidQueue built from
 * the force-void service factory, the provider options and a VoidQueueStorage. That storage is a
 * SqliteVoidQueueStorage over the shared database provider. Both bindings carry @ProviderScope, so
 * each provider component holds one queue and one storage.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.DefaultVoidQueue
import io.mpos.provider.ProviderOptions
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.processors.sydatra.SqliteVoidQueueStorage
import io.mpos.shared.processors.sydatra.VoidQueue
import io.mpos.shared.processors.sydatra.VoidQueueStorage
import io.mpos.shared.provider.MposDatabaseProvider
import io.mpos.shared.provider.di.ProviderScope

@Module
internal class VoidQueueModule {

    @Provides
    @ProviderScope
    fun voidQueue(
        serviceFactory: ForceVoidTransactionServiceFactory,
        storage: VoidQueueStorage,
        providerOptions: ProviderOptions,
    ): VoidQueue = DefaultVoidQueue(
        serviceFactory = serviceFactory,
        storage = storage,
        providerOptions = providerOptions,
    )

    @Provides
    @ProviderScope
    fun voidQueueStorage(
        mposDatabaseProvider: MposDatabaseProvider,
    ): VoidQueueStorage = SqliteVoidQueueStorage(mposDatabaseProvider)
}
