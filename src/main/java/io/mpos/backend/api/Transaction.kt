/*
 * Models a transaction as nested kotlinx.serialization data classes, from transaction to status,
 * payment and ICC details. Every property has an empty default, so input that omits a key still
 * decodes.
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
     * Unlike the mutable transaction fields, these properties are val, so changing one needs
     * copy().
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
            val arqc: String = "",
            val arpc: String = "",
            val aac: String = "",
            val tc: String = ""
        )
    }
}
