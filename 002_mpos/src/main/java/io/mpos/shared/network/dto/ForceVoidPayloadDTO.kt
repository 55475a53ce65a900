/*
 * Serializable force void request body whose reason field holds the transaction's status code.
 */
package io.mpos.shared.network.dto

import io.mpos.transactions.TransactionStatusDetailsCodes
import kotlinx.serialization.Serializable

@Serializable
data class ForceVoidPayloadDTO(
    val reason: TransactionStatusDetailsCodes
)
