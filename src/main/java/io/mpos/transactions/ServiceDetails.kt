package io.mpos.transactions

import java.math.BigDecimal

/**
 * A service of an ancillary purchase.
 */
data class ServiceDetails(
    val categoryCode: String?,
    val subcategoryCode: String?,
    val feeAmount: BigDecimal?,
    val feeCode: String?
)
