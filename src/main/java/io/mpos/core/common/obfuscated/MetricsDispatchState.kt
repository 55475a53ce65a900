package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

/**
 * IdleState holds no data, while PendingMetrics always has one current item plus any queued ones.
 */
internal sealed class MetricsDispatchState {
    /**
     * Nothing to send, so we are just idling
     */
    object IdleState : MetricsDispatchState()

    /**
     * There are metrics to be sent
     */
    data class PendingMetrics(
        /**
         * The currently processed metrics
         */
        val current: BackendMetricsDTO,
        /**
         * The queue of pending metrics remaining to be processed
         */
        val metricsQueue: List<BackendMetricsDTO>,
        /**
         * Whether metrics are being sent or a delay after the backend was unavailable is due
         */
        val outputState: MetricsBackendState,
        /**
         * The merchant to whom we are sending metrics
         */
        val merchantId: String,
        /**
         * The provider mode in use
         */
        val providerMode: ProviderMode,
        /**
         * The number of retries made so far
         */
        val numberOfRetries: Int = 0
    ) : MetricsDispatchState() {
        /**
         * Hash codes stand in for the metrics content, and merchantId and providerMode are left
         * out, so logging the state never prints the payload.
         */
        override fun toString() =
            "SomethingToSend(current=${current.hashCode()}, metricsQueue=[${metricsQueue.joinToString { it.hashCode().toString() }}], outputState=${outputState}, numberOfRetries=$numberOfRetries)"
    }
}
