/*
 * Serializable response data holding a status, which defaults to empty, and a required
 * transaction.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
internal data class FinalizeTransactionResponseWrapper(
	var status: String = "",
	var transaction: Transaction
)
