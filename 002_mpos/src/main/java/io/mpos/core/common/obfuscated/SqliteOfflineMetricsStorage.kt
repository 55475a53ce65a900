/*
 * Persists backend metrics for one merchant in SQLite as cipher-encrypted JSON, tagged with the
 * provider mode name. Each public call moves onto the injected dispatcher through runOnDispatcher,
 * which turns a null result into an error and logs and wraps any thrown exception. Reads decode
 * rows page by page, and any row still held as plain JSON is re-encrypted along the way. Deletes
 * run the same merchant-scoped select to pick which ids to drop, so a fetch and a delete with
 * equal limit and offset address the same rows.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logDebug
import io.mpos.logger.logError
import io.mpos.persistence.OfflineMetricsQueries
import io.mpos.provider.ProviderMode
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.processors.sydatra.services.response.backendObjectMapper
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class SqliteOfflineMetricsStorage(
        private val merchantId: String,
        private val queries: OfflineMetricsQueries,
        private val json: Json = backendObjectMapper,
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
        private val mode: ProviderMode,
        private val cipher: StringCipher
) : BackendMetricsStore {

    companion object {
        private const val TAG = "SqliteOfflineMetricsStorage"
    }

    override suspend fun storeMetrics(dto: BackendMetricsDTO): CommonResult<Unit, MposError> {
        return runOnDispatcher {
            insertMetrics(dto)
        }
    }

    override suspend fun fetchMetrics(limit: Int, offset: Int): CommonResult<List<BackendMetricsDTO>, MposError> {
        return runOnDispatcher {
            selectMetrics(limit, offset)
        }
    }

    override suspend fun deleteMetrics(limit: Int, offset: Int): CommonResult<Unit, MposError> {
        return runOnDispatcher {
            removeMetrics(limit, offset)
        }
    }

    /**
     * Runs function on dispatcher. A null return means nothing was found and maps to
     * TRANSACTION_REFERENCE_NOT_FOUND. Unit-returning work (insert, delete) counts as success
     * unless it throws.
     */
    private suspend fun <T : Any> runOnDispatcher(function: () -> T?): CommonResult<T, MposError> {
        return withContext(dispatcher) {
            try {
                function.invoke()
                        ?.let { result ->
                            CommonResult.Success(result)
                        } ?: CommonResult.Error(DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND))
            } catch (ex: Exception) {
                logError(TAG, "Can't execute query", ex)
                CommonResult.Error(DefaultMposError(ex))
            }
        }
    }

    // Rows that still start like plain JSON were stored before encryption was introduced.
    private fun isUnencrypted(data: String): Boolean {
        // Leading whitespace is ignored, so an indented JSON object or array still counts as
        // plain.
        return data.trimStart().startsWith("{") || data.trimStart().startsWith("[")
    }

    private fun insertMetrics(dto: BackendMetricsDTO) {
        val jsonString: String = json.encodeToString(BackendMetricsDTO.serializer(), dto)
        // Encryption happens after serialization, so the stored data column holds the ciphertext
        // of the whole JSON document.
        val encrypted = cipher.encrypt(jsonString)
        queries.insert(merchantId = merchantId, data = encrypted, mode = mode.name)
    }

    private fun selectMetrics(limit: Int, offset: Int): List<BackendMetricsDTO>? {
        logDebug(TAG) { "queryMetrics: ${limit}, ${offset}" }
        val metrics = queries.select(merchantId = merchantId, limit = limit.toLong(), offset = offset.toLong()) { id, data ->
            data
                    .let { raw ->
                        // Re-store legacy plain rows in encrypted form
                        if (isUnencrypted(raw)) {
                            logDebug(TAG) { "queryMetrics: migrating unencrypted data for id=$id" }
                            // The row is rewritten by id while the page is still being mapped. The
                            // raw JSON is returned unchanged, so callers see the same DTO whether
                            // or not the row needed migrating.
                            queries.updateById(data = cipher.encrypt(raw), id = id)
                            raw
                        } else {
                            cipher.decrypt(raw)
                        }
                    }
                    .let { json.decodeFromString(BackendMetricsDTO.serializer(), it) }
        }.executeAsList()
        // An empty page becomes null, so runOnDispatcher reports an error instead of an empty
        // successful list.
        return if (metrics.isNotEmpty()) {
            metrics
        } else {
            null
        }
    }

    private fun removeMetrics(limit: Int, offset: Int) {
        logDebug(TAG) { "deleteMetrics: ${limit}, ${offset}" }

        // Only ids are mapped here, so no row is decrypted or decoded. With limit 10 and offset 0,
        // this deletes the rows that fetchMetrics(10, 0) would see through the identical select.
        queries.select(merchantId = merchantId, limit = limit.toLong(), offset = offset.toLong()) { id, _ ->
            id
        }.executeAsList()
                .let { ids ->
                    if (ids.isNotEmpty()) {
                        queries.delete(ids)
                    }
                }
    }
}
