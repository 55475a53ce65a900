/*
 * Mutable serializable request payload whose fields both default to null, so either may be left
 * out.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendDccRequestDTO(var cardPresent: BackendDccCardDTO? = null, var localTimeZone : String? = null)
