/*
 * Serializable wrapper holding one RegisterTransaction, encoded under the property name
 * transaction.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class RegisterTransactionRequest(
    val transaction: RegisterTransaction
)
