package io.mpos.transactions

/**
 * A promotion applied to a rental.
 */
data class PromotionDetails(
    val code: String?,
    val additionalCode: String?
)
