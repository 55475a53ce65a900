/*
 * Stores backend metrics as JSON rows scoped to one merchant and provider mode, and reads or
 * removes them in offset/limit pages. Every call goes through executeOnDispatcher, which runs the
 * query on the dispatcher, turns a null block result into an error and wraps any thrown exception
 * as an error result.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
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
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class DefaultOfflineMetricsStorage(
    private val merchantId: String,
    private val databaseQueries: OfflineMetricsQueries,
    private val jsonFormat: Json = backendObjectMapper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val providerMode: ProviderMode
) : BackendMetricsStorage {

    override suspend fun saveMetrics(
        metrics: BackendMetricsDTO
    ): CommonResult<Unit, MposError> {
        return executeOnDispatcher {
            val dto = metrics
            // The row also stores the provider mode's enum name; insert yields Unit, which is
            // never null, so the result is Success unless encoding or the insert throws.
            databaseQueries.insert(
                merchantId = merchantId,
                metricsJson = jsonFormat.encodeToString(dto),
                provider = providerMode.name
            )
        }
    }

    override suspend fun loadMetrics(
        offset: Int,
        limit: Int
    ): CommonResult<List<BackendMetricsDTO>, MposError> {
        return executeOnDispatcher {
            val message = "queryMetrics: $offset, $limit"
            databaseQueries.select(merchantId = merchantId, limit = limit.toLong(), offset = offset.toLong()) { _, jsonStr ->
                jsonFormat.decodeFromString<BackendMetricsDTO>(jsonStr)
            }.executeAsList().takeIf {
                it.isNotEmpty()
            }
        }
    }

    override suspend fun deleteMetrics(offset: Int, limit: Int): CommonResult<Unit, MposError> {
        return executeOnDispatcher {
            val message = "deleteMetrics: $offset, $limit"
            // This mapper keeps the first column rather than the JSON, and those values are what
            // delete receives to identify the rows.
            databaseQueries.select(merchantId = merchantId, limit = limit.toLong(), offset = offset.toLong()) { jsonEntity, _ ->
                jsonEntity
            }.executeAsList().takeIf {
                it.isNotEmpty()
            }?.let {
                databaseQueries.delete(it)
            }
            // An empty selection still counts as success
            Unit
        }
    }

    private suspend fun <T> executeOnDispatcher(block: () -> T?): CommonResult<T, MposError> {
        return withContext(dispatcher) {
            // A null block result means nothing was found and maps to
            // TRANSACTION_REFERENCE_NOT_FOUND, while any Exception is logged under TAG and
            // returned as an Error that wraps it.
            try {
                return@withContext block()?.let { result ->
                    CommonResult.Success(result)
                } ?: CommonResult.Error(DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND))
            } catch (e: Exception) {
                logError(TAG, "Can't execute query", e)
                return@withContext CommonResult.Error(DefaultMposError(e))
            }
        }
    }

    companion object {
        private const val TAG = "SqliteOfflineMetricsStorage"
    }
}
