/*
 * Carries a backend response's clearing details as a serializable data class with mutable,
 * nullable fields.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.shared.serialization.DateSerializer
import kotlinx.serialization.Serializable
import java.util.Date

/**
 * Every field defaults to null, so keys missing from the input decode to null; completed needs
 * DateSerializer because java.util.Date has no built-in kotlinx serializer.
 */
@Serializable
data class BackendClearingDetailsDTO(
    var institute: String? = null,
    var transactionIdentifier: String? = null,
    var originalTransactionIdentifier: String? = null,
    @Serializable(with = DateSerializer::class)
    var completed: Date? = null,
    var authorizationCode: String? = null,
    var merchantId: String? = null,
    var terminalId: String? = null,
    var statusText: String? = null
)
