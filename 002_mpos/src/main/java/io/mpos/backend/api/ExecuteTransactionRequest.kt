/*
 * Serializable request body for executing a card-present transaction; nested data classes carry
 * ICC cryptogram fields and encrypted payloads, with pin optional and null by default.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class ExecuteTransactionRequest(
    val cardPresent: CardPresent,
    val localTimeZone: String,
    val workflow: String,
) {

    @Serializable
    data class CardPresent(
        val iccData: IccData,
        val maskedAccountNumber: String,
        val maskedTrack2: String,
        val mode: String,
        val paymentScheme: String,
        val reader: Reader,
        val sred: EncryptedData,
        val verificationMethod: String,
        val pin: EncryptedData? = null,
    ) {

        /**
         * Fields are var, so they can be reassigned after construction, unlike the other classes'
         * val fields.
         */
        @Serializable
        data class IccData(
            var aac: String,
            var arqc: String,
            var tc: String
        )

        /**
         * Shared shape for both sred and pin.
         */
        @Serializable
        data class EncryptedData(
            val data: String,
            val ksn: String
        )

    }
}
