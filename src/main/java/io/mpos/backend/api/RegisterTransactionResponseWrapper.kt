/*
 * Serializable envelope pairing a status string with a Transaction; absent keys fall back to
 * defaults.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class RegisterTransactionResponseWrapper(
    var status: String = "",
    var data: Transaction = Transaction()
)
