/*
 * Models a transaction as nested serializable data classes; every property has a default, so
 * kotlinx.serialization can decode input that omits any field.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class Transaction(
        var groupIdentifier: String = "",
        var identifier: String = "",
        var status: String = "",
        var statusDetails: StatusDetails = StatusDetails(),
        var paymentDetails: PaymentDetails = PaymentDetails()
) {
    @Serializable
    data class StatusDetails(
            var code: String = ""
    )

    /**
     * Unlike Transaction and StatusDetails, its properties are val, so a changed value needs
     * copy() rather than assignment.
     */
    @Serializable
    data class PaymentDetails(
            val scheme: String = "",
            val source: String = "",
            val maskedAccount: String = "",
            val cardholderName: String = "",
            val maskedTrack2: String = "",
            val additionalCustomerVerification: String = "",
            val iccData: IccData = IccData()
    ) {
        @Serializable
        data class IccData(
                val arqc: String ="",
                val arpc: String = "",
                val aac: String ="",
                val tc: String = ""
        )
    }
}
