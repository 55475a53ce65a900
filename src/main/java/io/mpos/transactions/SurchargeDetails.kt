package io.mpos.transactions

import java.math.BigDecimal

/**
 * The surcharge of a transaction.
 */
data class SurchargeDetails(
    val statusDetails: SurchargeStatusDetails,
    val lookupStatus: SurchargeLookupStatus,
    val amount: BigDecimal?
)
