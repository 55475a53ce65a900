/*
 * Persists queued voids in SQLite through the provider's void-queue queries and converts rows to
 * VoidQueueEntity and back. The reason and provider mode are stored by enum name. Each operation
 * switches to the injected dispatcher, which is IO by default. remove and addOrUpdate catch any
 * exception, log it and return CommonResult.Error. entities() catches nothing, so a failed query
 * or a bad stored name reaches the caller.
 */
package io.mpos.shared.processors.sydatra

import io.mpos.logger.logError
import io.mpos.persistence.VoidQueueEntries
import io.mpos.persistence.VoidQueueEntriesQueries
import io.mpos.provider.ProviderMode
import io.mpos.shared.CommonResult
import io.mpos.shared.provider.MposDatabaseProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SqliteVoidQueueStorage(
    private val databaseProvider: MposDatabaseProvider,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
): VoidQueueStorage {
    /**
     * This getter reads the provider's database on every access instead of caching it, so each
     * call uses the database the provider holds at that moment.
     */
    private val queries: VoidQueueEntriesQueries
        get() = databaseProvider.database.voidQueueEntriesQueries

    override suspend fun entities(): List<VoidQueueEntity> {
        return withContext(dispatcher) {
            entries().map {
                // valueOf throws IllegalArgumentException when a stored name matches no enum
                // constant. For example, a renamed VoidReason would make the whole listing fail.
                VoidQueueEntity(
                    transactionId = it.transactionId,
                    merchantId = it.merchantId,
                    reason = VoidQueue.VoidReason.valueOf(it.voidReason),
                    startTimestamp = it.voidStart,
                    providerMode = ProviderMode.valueOf(it.provider)
                )
            }
        }
    }

    override suspend fun remove(entity: VoidQueueEntity): CommonResult<Unit, VoidQueueStorageError> {
        return withContext(dispatcher) {
            try {
                // Only transactionId goes to the delete query, so the entity's other fields play
                // no part in choosing the row.
                queries.delete(entity.transactionId)
                CommonResult.Success(Unit)
            } catch (e: Exception) {
                logError(TAG, "Can't remove entity: $entity", e)
                CommonResult.Error(VoidQueueStorageError)
            }
        }
    }

    override suspend fun addOrUpdate(entity: VoidQueueEntity): CommonResult<Unit, VoidQueueStorageError> {
        return withContext(dispatcher) {
            try {
                // The enums are written with .name, which is the form entities() reads back with
                // valueOf.
                queries.addOrUpdate(
                    transactionId = entity.transactionId,
                    merchantId = entity.merchantId,
                    voidReason = entity.reason.name,
                    voidStart = entity.startTimestamp,
                    provider = entity.providerMode.name,
                )
                CommonResult.Success(Unit)
            } catch (e: Exception) {
                logError(TAG, "Can't add or update entity: $entity", e)
                CommonResult.Error(VoidQueueStorageError)
            }
        }
    }

    private fun entries(): List<VoidQueueEntries> {
        return queries
            .selectAll()
            .executeAsList()
    }

    companion object {
        private const val TAG = "SqliteVoidQueueRepository"
    }
}
