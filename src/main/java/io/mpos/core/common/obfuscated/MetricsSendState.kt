/*
 * Models metrics sending as either Idle or Pending. Pending holds the DTO in flight, the queued
 * DTOs, the output state, a reference ID, the provider mode and the retry count.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

internal sealed class MetricsSendState {
    object Idle : MetricsSendState()
    data class Pending(val current: BackendMetricsDTO, val metricsQueue: List<BackendMetricsDTO>, val outputState: SendState, val referenceId: String, val providerMode: ProviderMode, val numberOfRetries: Int = 0) : MetricsSendState() {
        /**
         * Prints the DTOs only as hash codes and leaves out referenceId and providerMode.
         */
        override fun toString(): String {
            return "SomethingToSend(current=${current.hashCode()}, metricsQueue=[${metricsQueue.joinToString(transform = { hashText(it) })}], outputState=$outputState, numberOfRetries=$numberOfRetries)"
        }

        private fun hashText(dto: BackendMetricsDTO): CharSequence = dto.hashCode().toString()
    }
}
