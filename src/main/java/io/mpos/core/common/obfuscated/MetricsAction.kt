package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

internal sealed class MetricsAction {
    data class SendMetrics(val metrics: BackendMetricsDTO, val merchantId: String, val providerMode: ProviderMode) : MetricsAction() {
        /**
         * The payload and merchant id are kept out of the string form, so logging the action does
         * not print them.
         */
        override fun toString() = "SendMetrics"
    }

    object Reset : MetricsAction()

    /**
     * These are the outcomes the backend gateway reports back for a send attempt.
     */
    sealed class MetricsResult : MetricsAction() {
        /**
         * Network failure. The data was not sent
         */
        object NetworkFailure : MetricsResult()

        /**
         * Any other failure to send the data
         */
        object GenericFailure : MetricsResult()

        /**
         * The data was sent
         */
        object Success : MetricsResult()
    }
}
