/*
 * Persists pending void entries in a SQLite table through the database provider's generated
 * queries. Each operation runs on the supplied dispatcher, which is IO by default. Enum fields are
 * written as their names and turned back into values with valueOf when read. Writes catch
 * exceptions, log them and return CommonResult.Error. Reading does not catch, so a failed query or
 * an unrecognised stored name propagates to the caller.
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

/**
 * The Dispatchers.IO default keeps the blocking database calls off the caller's thread; any other
 * dispatcher can be passed in instead.
 */
class SqliteVoidQueueStorage(
    private val databaseProvider: MposDatabaseProvider,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : VoidQueueStorage {

    /**
     * Reads the whole table on every call and maps each row. valueOf throws if a stored reason or
     * provider name no longer matches an enum constant.
     */
    override suspend fun entities(): List<VoidQueueEntity> = withContext(dispatcher) {
        entries().map { voidQueueEntries ->
            VoidQueueEntity(
                transactionId = voidQueueEntries.transactionId,
                merchantId = voidQueueEntries.merchantId,
                reason = VoidQueue.VoidReason.valueOf(voidQueueEntries.voidReason),
                startTimestamp = voidQueueEntries.voidStart,
                providerMode = ProviderMode.valueOf(voidQueueEntries.provider)
            )
        }
    }

    private fun entries(): List<VoidQueueEntries> = queries().selectAll().executeAsList()

    /**
     * Fetched from databaseProvider.database on each use rather than held in a field.
     */
    private fun queries(): VoidQueueEntriesQueries =
        databaseProvider.database.voidQueueEntriesQueries

    override suspend fun remove(entity: VoidQueueEntity): CommonResult<Unit, VoidQueueStorageError> =
        withContext(dispatcher) {
            return@withContext try {
                // Deletes by transactionId alone, so the entity's other fields play no part in the
                // removal.
                queries().delete(entity.transactionId)
                CommonResult.Success(Unit)
            } catch (ex: Exception) {
                logError(TAG, "Can't remove entity: $entity", ex)
                CommonResult.Error(VoidQueueStorageError)
            }
        }

    override suspend fun addOrUpdate(entity: VoidQueueEntity): CommonResult<Unit, VoidQueueStorageError> =
        withContext(dispatcher) {
            return@withContext try {
                // Enums are stored by name, which is what valueOf in entities() depends on.
                // Renaming a VoidReason or ProviderMode constant would make existing rows
                // unreadable.
                queries().addOrUpdate(
                    transactionId = entity.transactionId,
                    merchantId = entity.merchantId,
                    voidReason = entity.reason.name,
                    voidStart = entity.startTimestamp,
                    provider = entity.providerMode.name
                )
                return@withContext CommonResult.Success(Unit)
            } catch (ex: Exception) {
                logError(TAG, "Can't add or update entity: $entity", ex)
                CommonResult.Error(VoidQueueStorageError)
            }
        }

    companion object {
        private const val TAG = "SqliteVoidQueueRepository"
    }

}
