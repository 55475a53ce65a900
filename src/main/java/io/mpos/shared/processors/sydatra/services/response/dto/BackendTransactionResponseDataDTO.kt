/*
 * Carries the data part of a backend transaction response for kotlinx.serialization; every field
 * defaults to null, so keys missing from the input stay null.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * validUntil needs DateSerializer because kotlinx.serialization has no built-in serializer for
 * java.util.Date.
 */
@Serializable
data class BackendTransactionResponseDataDTO(
    var identifier: String? = null,
    @Serializable(with = DateSerializer::class)
    var validUntil: Date? = null,
    var transaction: BackendTransactionDTO? = null,
    var dccOptions: BackendDccOptionsDTO? = null,
    var processingOptions: BackendProcessingOptionsDTO? = null,
    var whitelistReaders: List<BackendWhitelistReaderDTO>? = null
)
