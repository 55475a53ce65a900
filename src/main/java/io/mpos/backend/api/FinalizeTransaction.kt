/*
 * Models a serializable transaction-finalization payload whose nested payment details all carry
 * defaults, so only localTimeZone must be supplied when decoding.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class FinalizeTransaction(
    val captured: Boolean = false,
    val localTimeZone: String,
    val paymentDetails: PaymentDetails = PaymentDetails()
) {

    @Serializable
    data class PaymentDetails(
        val maskedAccount: String = "",
        val maskedTrack2: String = "",
        val iccData: IccData = IccData(),
        val customerVerification: CustomerVerification = CustomerVerification()
    ) {

        @Serializable
        data class IccData(
            val tc: String = ""
        )

        @Serializable
        data class CustomerVerification(
            val signature: String? = null,
            val type: String = "NONE"
        )
    }
}
