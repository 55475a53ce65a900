/*
 * Serializable request body for executing a card-present transaction, nesting card, ICC and
 * encrypted data.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class ExecuteTransactionRequest(val cardPresent: CardPresent, val localTimeZone: String, val workflow: String) {
    
    /**
     * pin defaults to null, so it may be omitted; every other field has no default and must be
     * supplied.
     */
    @Serializable
    data class CardPresent(val iccData: IccData, val maskedAccountNumber: String,
                     val maskedTrack2: String, val mode: String, val paymentScheme: String,
                     val reader: Reader, val sred: EncryptedData, 
                     val verificationMethod: String, val pin: EncryptedData? = null) {
        /**
         * Unlike the other classes here, these fields are var and can be changed after
         * construction.
         */
        @Serializable
        data class IccData(var aac: String, var arqc: String, var tc: String)
        @Serializable
        data class EncryptedData(val data: String, val ksn: String)
    }
}
