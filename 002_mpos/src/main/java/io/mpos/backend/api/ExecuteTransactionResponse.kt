/*
 * Holds one Transaction; its default lets decoding succeed when that field is absent.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class ExecuteTransactionResponse(
        var transaction: Transaction = Transaction()
)
