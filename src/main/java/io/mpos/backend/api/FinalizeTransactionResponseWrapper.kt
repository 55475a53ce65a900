/*
 * Serializable holder pairing a status string, empty by default, with a required transaction.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class FinalizeTransactionResponseWrapper(
    var status : String = "",
    var transaction: Transaction)
