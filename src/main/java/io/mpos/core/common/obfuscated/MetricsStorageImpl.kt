/*
 * Bridges the BackendMetricsStorage delegate to the callback-style BackendMetricsApi by launching
 * each call on the injected scope through launchWithListener, which gets the listener and the
 * block's CommonResult. Submit and delete rebuild a successful result with null to match
 * ResultCallback<Void?>, while fetch hands over the delegate's list result directly.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class MetricsStorageImpl(
    private val delegate: BackendMetricsStorage,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : BackendMetricsApi {

    override fun submitMetrics(metrics: BackendMetricsDTO, listener: ResultCallback<Void?>) {
        coroutineScope.launchWithListener(listener) {
            when (val result = delegate.saveMetrics(metrics)) {
                is CommonResult.Success -> CommonResult.Success(null)
                is CommonResult.Error -> result
            }
        }
    }

    /**
     * offset and limit reach the delegate unchecked, so their valid range is decided by
     * loadMetrics.
     */
    override fun fetchMetrics(offset: Int, limit: Int, listener: ResultCallback<List<BackendMetricsDTO>?>) {
        coroutineScope.launchWithListener(listener) {
            delegate.loadMetrics(offset, limit)
        }
    }

    override fun deleteMetrics(offset: Int, limit: Int, listener: ResultCallback<Void?>) {
        coroutineScope.launchWithListener(listener) {
            when (val result = delegate.deleteMetrics(offset, limit)) {
                is CommonResult.Success -> CommonResult.Success(null)
                is CommonResult.Error -> result
            }
        }
    }
}
