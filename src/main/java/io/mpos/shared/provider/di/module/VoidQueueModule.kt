/*
 * Binds the void queue and its storage as singletons in the Dagger graph. The queue is built from
 * the forced-void service factory and the storage binding, and the storage wraps the database
 * provider in a SQLite-backed store.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.PersistentVoidQueue
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.processors.sydatra.SqliteVoidQueueStorage
import io.mpos.shared.processors.sydatra.VoidQueue
import io.mpos.shared.processors.sydatra.VoidQueueStorage
import io.mpos.shared.provider.MposDatabaseProvider
import javax.inject.Singleton

@Module
class VoidQueueModule {

    /**
     * The singleton scope gives every consumer in the component the same queue and store.
     */
    @Provides
    @Singleton
    fun voidQueue(
        serviceFactory: ForceVoidTransactionServiceFactory,
        storage: VoidQueueStorage
    ): VoidQueue {
        return PersistentVoidQueue(serviceFactory, storage)
    }

    @Provides
    @Singleton
    fun voidQueueStorage(mposDatabaseProvider: MposDatabaseProvider): VoidQueueStorage {
        return SqliteVoidQueueStorage(mposDatabaseProvider)
    }
}
