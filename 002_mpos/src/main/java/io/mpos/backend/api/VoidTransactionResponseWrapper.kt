/*
 * Serializable envelope wrapping the void response with a status string; both fields have
 * defaults.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class VoidTransactionResponseWrapper(
    var status: String = "",
    var data: VoidTransactionResponse = VoidTransactionResponse()
)
