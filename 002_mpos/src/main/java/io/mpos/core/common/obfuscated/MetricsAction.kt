/*
 * Models the metrics sending steps: a request carrying metrics, merchant and provider mode, the
 * send results Accepted, Rejected or Deferred, and Ignored.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

internal sealed class MetricsAction {

    sealed class SendOutcome : MetricsAction(){

        object Accepted : SendOutcome()

        object Rejected : SendOutcome()

        object Deferred : SendOutcome()
    }

    data class SendMetrics(
        val metrics: BackendMetricsDTO,
        val merchantId: String,
        val providerMode: ProviderMode
    ) : MetricsAction() {

        // leaves the field values out of the string form
        override fun toString() = "SendMetrics"
    }

    object Ignored : MetricsAction()
}
