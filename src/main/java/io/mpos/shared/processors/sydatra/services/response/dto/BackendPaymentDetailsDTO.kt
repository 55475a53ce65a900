package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Payment details of a transaction, read from and sent to the backend. Absent keys decode as null.
 */
@Serializable
data class BackendPaymentDetailsDTO(
    var scheme: String? = null,
    var source: String? = null,
    var maskedAccount: String? = null,
    var maskedTrack2: String? = null,
    var cardholderName: String? = null,
    var customerVerification: BackendCustomerVerificationDTO? = null,
    var additionalCustomerVerification: String? = null,
    var iccData: BackendPaymentDetailsIccDataDTO? = null,
)
