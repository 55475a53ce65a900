/*
 * Models a void transaction as nested kotlinx-serializable data classes, where localTimeZone is
 * the only field without a default, so it is the one value a caller must supply.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class VoidTransaction
(
    val captured: Boolean = false,
    val localTimeZone: String,
    val paymentDetails: PaymentDetails = PaymentDetails()
){
    @Serializable
    data class PaymentDetails
    (
        val maskedAccount: String? = null,
        val maskedTrack2: String? = null,
        val iccData: IccData = IccData(),
        val customerVerification: CustomerVerification = CustomerVerification()
    ){

        // With defaults, verification is type "NONE" with a null signature.
        @Serializable
        data class CustomerVerification
        (
            val signature: String? = null,
            val type: String = "NONE"
        )

        // Holds only an optional arqc, null unless set.
        @Serializable
        data class IccData
        (
            val arqc: String? = null,
        )
    }
}
