package io.mpos.shared.metrics

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

/**
 * Takes the metrics of a transaction for sending to the backend.
 */
interface MetricsSenderBoundary {
    fun sendMetrics(metrics: BackendMetricsDTO, merchantId: String, providerMode: ProviderMode)
}
