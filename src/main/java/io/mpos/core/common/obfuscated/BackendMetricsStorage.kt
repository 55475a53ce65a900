/*
 * Declares suspending storage of backend metrics records: save one record, or load or delete a
 * page chosen by offset and limit, with failures reported as MposError.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

interface BackendMetricsStorage {
  suspend fun saveMetrics(metrics: BackendMetricsDTO): CommonResult<Unit, MposError>
  suspend fun loadMetrics(offset: Int, limit: Int): CommonResult<List<BackendMetricsDTO>, MposError>
  suspend fun deleteMetrics(offset: Int, limit: Int): CommonResult<Unit, MposError>
}
