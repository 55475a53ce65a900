/*
 * Top-level envelope pairing a status string with the nested payload; defaults make both keys
 * optional.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class VoidTransactionResponseWrapper(var status:String = "", var data: VoidTransactionResponse = VoidTransactionResponse())
