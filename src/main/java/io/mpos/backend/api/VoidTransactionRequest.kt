/*
 * Serializable void request pairing the transaction with a reason; both are required, with no
 * defaults.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class VoidTransactionRequest(
    val transaction: VoidTransaction,
    val reason: String
)
