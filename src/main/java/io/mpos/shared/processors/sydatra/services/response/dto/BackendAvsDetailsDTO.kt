/*
 * Serializable zip code and street pair; either stays null when absent from the input.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendAvsDetailsDTO(
        var zipCode: String? = null,
        var street: String? = null
)
