package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The ICC cryptograms of the payment details, each as hex of flat TLV objects.
 */
@Serializable
data class BackendPaymentDetailsIccDataDTO(
    var arqc: String? = null,
    var arpc: String? = null,
    var aac: String? = null,
    var tc: String? = null,
)
