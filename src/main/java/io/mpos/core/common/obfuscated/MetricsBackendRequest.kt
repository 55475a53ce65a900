/*
 * Carries one metrics payload, together with the merchant and provider mode used to send it.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

internal data class MetricsBackendRequest(val merchantId: String, val providerMode: ProviderMode, val payload: BackendMetricsDTO)
