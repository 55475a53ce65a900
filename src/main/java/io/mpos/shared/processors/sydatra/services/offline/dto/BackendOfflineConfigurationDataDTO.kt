/*
 * Serializable backend reply that pairs a status string with merchant configuration details;
 * either may be absent and then stays null.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto

import kotlinx.serialization.Serializable

@Serializable
class BackendOfflineConfigurationDataDTO(
    val status: String? = null,
    val data: BackendConfigurationMerchantDetailsDTO? = null
)
