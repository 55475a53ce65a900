/*
 * Pairs a status string with the response payload; the defaults cover fields missing from the
 * input.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class ExecuteTransactionResponseWrapper(
        var status: String = "",
        var data: ExecuteTransactionResponse = ExecuteTransactionResponse()
)
