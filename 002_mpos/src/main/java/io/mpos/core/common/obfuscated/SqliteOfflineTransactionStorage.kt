/*
 * Stores offline transactions per store in SQLite as encrypted JSON and serves them through the
 * TransactionStore suspend API. Each public method hands a raw do* helper to runQuery, which runs
 * it on the dispatcher and turns a null result into TRANSACTION_REFERENCE_NOT_FOUND and any
 * exception into a logged error. Writes convert the transaction to a DTO, serialize it and encrypt
 * it with cipher. Reads decrypt the rows, or re-encrypt plain JSON rows in place, and then decode
 * and convert them back. Every query is scoped by storeId, and mode is stored on insert.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.persistence.OfflineTransactionsQueries
import io.mpos.provider.ProviderMode
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.offline.OfflineTransactionDtoToTransactionConverter
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter
import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO
import io.mpos.shared.processors.sydatra.services.response.backendObjectMapper
import io.mpos.shared.transactions.BaseTransaction
import io.mpos.shared.transactions.DefaultTransaction
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

/**
 * SQLite-backed offline transaction storage that encrypts the stored data.
 *
 * Old plaintext rows are migrated to encrypted format on first read.
 */
internal class SqliteOfflineTransactionStorage(
    private val storeId: String,
    private val queries: OfflineTransactionsQueries,
    private val toDtoConverter: TransactionToOfflineTransactionDtoConverter,
    private val fromDtoConverter: OfflineTransactionDtoToTransactionConverter,
    private val json: Json = backendObjectMapper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mode: ProviderMode,
    private val cipher: StringCipher
) : TransactionStore {

    override suspend fun storeTransaction(transaction: BaseTransaction): CommonResult<Unit, MposError> {
        return runQuery { doInsert(transaction) }
    }

    /**
     * Goes through doUpdate, so this overwrites the stored data of an existing row and reports not
     * found when the row is absent.
     */
    override suspend fun removeTransaction(transaction: BaseTransaction): CommonResult<Unit, MposError> {
        return runQuery { doUpdate(transaction) }
    }

    override suspend fun pruneTransactions(
        offset: Int,
        limit: Int
    ): CommonResult<Unit, MposError> {
        // Deletes the same page of rows that findTransactions would return for this offset and
        // limit.
        return runQuery { doDelete(offset, limit) }
    }

    override suspend fun clearTransactions(): CommonResult<Unit, MposError> {
        return runQuery { doDeleteAll() }
    }

    override suspend fun findTransaction(
        id: String,
        deepLoading: Boolean
    ): CommonResult<BaseTransaction, MposError> {
        return runQuery { doLookup(id, deepLoading) }
    }

    override suspend fun findTransactions(
        offset: Int,
        limit: Int,
        deepLoading: Boolean
    ): CommonResult<List<BaseTransaction>, MposError> {
        return runQuery { doQuery(offset, limit, deepLoading) }
    }

    /**
     * Runs the blocking query on dispatcher; helpers returning Unit count as success, and only an
     * explicit null means the row or page was missing.
     */
    private suspend fun <T> runQuery(query: () -> T?): CommonResult<T, MposError> {
        return withContext(dispatcher) {
            try {
                val result = query()
                if (result != null) {
                    CommonResult.Success(result)
                } else {
                    CommonResult.Error(DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND))
                }
            } catch (e: Exception) {
                logError(TAG, "Can't execute query", e)
                CommonResult.Error(DefaultMposError(e))
            }
        }
    }

    private fun serializeTransaction(transaction: BaseTransaction): String {
        // The cast throws ClassCastException for any other BaseTransaction subtype, which runQuery
        // reports as an error.
        val dto = toDtoConverter.createLocalOfflineTransactionDTO(transaction as DefaultTransaction)
        return json.encodeToString(LocalOfflineTransactionDTO.serializer().nullable, dto)
    }

    private fun deserializeTransaction(serialized: String): LocalOfflineTransactionDTO {
        return json.decodeFromString(LocalOfflineTransactionDTO.serializer(), serialized)
    }

    /**
     * Leading whitespace is ignored, so "  {..." counts as plain; stored ciphertext must not begin
     * with { or [ or it would be read as JSON.
     */
    private fun isPlainJson(s: String): Boolean {
        return s.trimStart().startsWith("{") || s.trimStart().startsWith("[")
    }

    // --- Raw operations (no error handling) ---

    private fun doInsert(transaction: BaseTransaction) {
        val message = "insertTransaction: $transaction"
        val serialized = serializeTransaction(transaction)
        deserializeTransaction(serialized) // round-trip check; throws if the JSON can't be decoded
        // The arguments are id, store, encrypted JSON and provider mode name; only the encrypted
        // form reaches the table.
        queries.insert(
            transaction.identifier,
            storeId,
            cipher.encrypt(serialized),
            mode.name
        )
    }

    private fun doUpdate(transaction: BaseTransaction): Unit? {
        val message = "updateTransaction: $transaction"
        // Checks that the row exists within this store; a missing row returns null, so runQuery
        // reports TRANSACTION_REFERENCE_NOT_FOUND.
        queries.selectById(transaction.identifier, storeId).executeAsOneOrNull()
            ?: return null
        val serialized = serializeTransaction(transaction)
        queries.update(cipher.encrypt(serialized), storeId, transaction.identifier)
        return Unit
    }

    private fun doDelete(offset: Int, limit: Int) {
        val message = "deleteTransactions: $offset, $limit"
        // Only row ids are mapped; with offset 10 and limit 5 this picks at most five ids after
        // skipping ten rows.
        val ids = queries.select(storeId, limit.toLong(), offset.toLong())
            { rowId: Long, _: String -> rowId }.executeAsList()
        // An empty page deletes nothing and still succeeds.
        if (ids.isNotEmpty()) {
            queries.delete(ids)
        }
    }

    private fun doDeleteAll() {
        queries.deleteAll(storeId)
    }

    private fun doLookup(id: String, deepLoading: Boolean): BaseTransaction? {
        val message = "lookupTransaction: $id, deepLoading: $deepLoading"
        val row = queries.selectById(id, storeId).executeAsOneOrNull() ?: return null
        if (isPlainJson(row)) {
            val migrationMessage = "lookupTransaction: migrating unencrypted data for $id"
            // Rewrites the row in encrypted form, but row itself still holds the plaintext read
            // above.
            queries.update(cipher.encrypt(row), storeId, id)
        }
        // Checking the original row again means a just-migrated row is decoded directly, without a
        // decrypt round-trip.
        val serialized = if (isPlainJson(row)) row else cipher.decrypt(row)
        val dto = json.decodeFromString(LocalOfflineTransactionDTO.serializer(), serialized)
        return fromDtoConverter.createTransaction(dto, deepLoading)
    }

    private fun doQuery(offset: Int, limit: Int, deepLoading: Boolean): List<BaseTransaction>? {
        val message = "queryTransaction: $offset, $limit, deepLoading: $deepLoading"
        // The mapper runs once per row inside executeAsList, so migration updates happen while the
        // page is read, keyed by rowId rather than identifier.
        val rows = queries.select(storeId, limit.toLong(), offset.toLong()) { rowId, encryptedData ->
            if (isPlainJson(encryptedData)) {
                val migrationMessage = "queryTransaction: migrating unencrypted data for id=$rowId"
                queries.updateById(cipher.encrypt(encryptedData), rowId)
            }
            if (isPlainJson(encryptedData)) encryptedData else cipher.decrypt(encryptedData)
        }.executeAsList()
        // An empty page becomes null and therefore TRANSACTION_REFERENCE_NOT_FOUND, not an empty
        // success.
        return rows.map {
            val dto = json.decodeFromString(
                LocalOfflineTransactionDTO.serializer(), it
            )
            fromDtoConverter.createTransaction(dto, deepLoading)
        }.takeIf(List<BaseTransaction>::isNotEmpty)
    }

    companion object {
        /**
         * Tag passed to logError when runQuery catches an exception.
         */
        private const val TAG = "SqliteOfflineTransactionStorage"
    }
}
