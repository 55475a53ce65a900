/*
 * Serializable response holding one transaction; if the field is missing, an empty Transaction is
 * used.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class ExecuteTransactionResponse(
  var transaction: Transaction = Transaction()
)
