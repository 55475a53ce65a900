/*
 * Serializable request pairing the transaction to void with a reason; neither field has a default.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class VoidTransactionRequest(
    val transaction: VoidTransaction,
    val reason: String
)
