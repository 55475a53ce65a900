/*
 * Serializable response holding optional data and status, both null when missing from the input.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class BackendWhitelistedAccessoriesServiceResponseDTO (
    var data : BackendWhitelistedAccessoriesDataDTO? = null,
    var status : String? = null
)
