/*
 * Carries backend processing details for kotlinx.serialization; all fields are nullable and
 * default to null, so missing keys simply stay null.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.DateSerializer
import kotlinx.serialization.Serializable
import java.util.Date

/**
 * Only sessionCreated goes through DateSerializer, while timestamp stays a plain string.
 */
@Serializable
data class BackendProcessingDetailsDTO(
    var timestamp: String? = null,
    @Serializable(with = DateSerializer::class) var sessionCreated: Date? = null,
    var sessionIdentifier: String? = null,
    var status: String? = null,
    var identifier: String? = null,
)
