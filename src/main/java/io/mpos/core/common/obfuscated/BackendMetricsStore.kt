/*
 * Declares suspendable storage for backend metrics records. Each call returns a CommonResult
 * holding either its value or an MposError, and fetching and deleting take the same page and page
 * size.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

internal interface BackendMetricsStore {
    public suspend fun storeMetrics(metrics: BackendMetricsDTO): CommonResult<Unit, MposError>

    public suspend fun fetchMetrics(
        page: Int,
        pageSize: Int
    ): CommonResult<List<BackendMetricsDTO>, MposError>

    public suspend fun deleteMetrics(
        page: Int,
        pageSize: Int
    ): CommonResult<Unit, MposError>
}
