package io.mpos.transactions.parameters

/**
 * The applied promotion details.
 */
data class PromotionDetailsParameters internal constructor(internal val metadata: Map<String, String>)
