/*
 * Serializable request carrying a transaction to finalize and a reason, empty by default.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class FinalizeTransactionRequest(val transaction: FinalizeTransaction, val reason : String = "")
