/*
 * Wraps the backend metrics store in listener-based calls. Storing, page-wise fetching and
 * page-wise deleting each run inside launchWithListener on the scope. The store's CommonResult
 * decides what the listener receives.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO
import io.mpos.shared.util.SuccessFailureListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class MetricsStore(
    private val metricsDao: BackendMetricsStore,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : MetricsService {
    override fun submitMetrics(c: BackendMetricsDTO, listener: SuccessFailureListener<Void>) {
        scope.launchWithListener(listener) {
            // A successful Unit result is reported to the listener as a null value
            when (val result = metricsDao.storeMetrics(c)) {
                is CommonResult.Success -> CommonResult.Success(null)
                is CommonResult.Error -> result
            }
        }
    }

    override fun fetchMetrics(
        page: Int,
        pageSize: Int,
        listener: SuccessFailureListener<List<BackendMetricsDTO>>
    ) {
        scope.launchWithListener(listener) {
            // page and pageSize reach the store exactly as given, with no range check made here.
            metricsDao.fetchMetrics(page, pageSize)
        }
    }

    override fun deleteMetrics(page: Int, pageSize: Int, listener: SuccessFailureListener<Void>) {
        scope.launchWithListener(listener) {
            when (val result = metricsDao.deleteMetrics(page, pageSize)) {
                is CommonResult.Success -> CommonResult.Success(null)
                is CommonResult.Error -> result
            }
        }
    }
}
