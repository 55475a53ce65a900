/*
 * Bundles one metrics payload with the merchant ID and provider mode used to build backend
 * credentials.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.sydatra.services.response.dto.BackendMetricsDTO

data class MetricsBackendRequest(val merchantId: String, val providerMode: ProviderMode, val payload: BackendMetricsDTO)
