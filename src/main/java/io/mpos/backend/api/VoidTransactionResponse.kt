/*
 * Serializable payload holding one Transaction; its default lets kotlinx decoding succeed when the
 * key is absent.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class VoidTransactionResponse(var transaction: Transaction = Transaction())
