package io.mpos.backend.api

import kotlinx.serialization.Serializable

/**
 * Represents the following API parameters:
 * [captured] representing parameter "captured"
 * [localTimeZone] representing parameter "localTimeZone"
 * [paymentDetails] representing parameter "paymentDetails"
 */
@Serializable
data class VoidTransaction(val captured: Boolean = false,
                              val localTimeZone: String,
                              val paymentDetails: PaymentDetails = PaymentDetails()
)
{

    /**
     * Represents the following API parameters:
     * [maskedAccount] representing parameter "maskedAccount"
     * [maskedTrack2] representing parameter "maskedTrack2"
     * [iccData] representing parameter "iccData"
     * [customerVerification] representing parameter "customerVerification"
     */
    @Serializable
    data class PaymentDetails(val maskedAccount: String? = null,
                              val maskedTrack2: String? = null,
                              val iccData: IccData = IccData(),
                              val customerVerification: CustomerVerification = CustomerVerification()
    )
    {

        /**
         * Represents the following API parameters:
         * [arqc] representing parameter "arqc"
         */
        @Serializable
        data class IccData(val arqc: String? = null)



        /**
         * Represents the following API parameters:
         * [signature] representing parameter "signature"
         * [type] representing parameter "type"
         */
        @Serializable
        data class CustomerVerification(val signature: String? = null,
                                        val type: String = "NONE")
    }

}
