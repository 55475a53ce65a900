package io.mpos.core.common.obfuscated

import io.mpos.feature.Feature
import io.mpos.provider.ProviderMode
import io.mpos.shared.metrics.MetricsSenderBoundary
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

/**
 * Implementation for a service that dispatches given metrics into the metrics feature using
 * the given [feature].
 */
internal class FeatureMetricsSender(private val feature: Feature<MetricsDispatchState, MetricsAction>) : MetricsSenderBoundary {
    /**
     * Only wraps the arguments into a SendMetrics action and hands it to the feature; the backend
     * is never called from here.
     */
    override fun sendMetrics(metrics: BackendMetricsDTO, merchantId: String, providerMode: ProviderMode) {
        feature.send(MetricsAction.SendMetrics(metrics, merchantId, providerMode))
    }
}
