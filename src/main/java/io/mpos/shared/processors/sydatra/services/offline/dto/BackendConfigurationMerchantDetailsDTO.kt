package io.mpos.shared.processors.sydatra.services.offline.dto

import kotlinx.serialization.Serializable

/**
 * The merchant's details in the offline configuration; acquirer IDs are keyed by payment scheme
 * string. Absent keys decode as null.
 */
@Serializable
data class BackendConfigurationMerchantDetailsDTO(
    var publicName: String? = null,
    var address: String? = null,
    var zip: String? = null,
    var city: String? = null,
    var country: String? = null,
    var contact: String? = null,
    var additionalInformation: String? = null,
    var acquirerIds: Map<String, String>? = null,
)
