/*
 * Mutable serializable holder of optional card-present data and a local time zone, both defaulting
 * to null.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendDccRequestDTO(var cardPresent: BackendDccCardDTO? = null, var localTimeZone: String? = null)
