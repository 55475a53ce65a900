package io.mpos.shared.processors.sydatra.services.response.dto

import io.mpos.transactions.parameters.EbtCategory
import kotlinx.serialization.Serializable

/**
 * EBT data sent with a transaction: the voucher number and authorization code only for vouchers.
 */
@Serializable
internal data class BackendEbtDataDTO(
        var voucher: Boolean? = null,
        var balanceInquiry: Boolean? = null,
        var category: EbtCategory? = null,
        var voucherNumber: String? = null,
        var authorizationCode: String? = null
)
