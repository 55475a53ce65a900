/*
 * Serializable envelope pairing a status string with a transaction response, each defaulted when
 * missing.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class ExecuteTransactionResponseWrapper(
  var status: String = "",
  var data: ExecuteTransactionResponse = ExecuteTransactionResponse()
)
