/*
 * Request body for a forced void, carrying the status details code as its reason.
 */
package io.mpos.shared.network.dto

import io.mpos.transactions.TransactionStatusDetailsCodes
import kotlinx.serialization.Serializable

@Serializable
data class ForceVoidPayloadDTO(
    val reason: TransactionStatusDetailsCodes,
)
