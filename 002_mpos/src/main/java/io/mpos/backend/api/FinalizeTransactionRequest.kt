/*
 * Serializable request body carrying a transaction to finalize, plus a reason.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

/**
 * The reason is optional and defaults to an empty string.
 */
@Serializable
data class FinalizeTransactionRequest(
    val transaction: FinalizeTransaction,
    val reason: String = ""
)
