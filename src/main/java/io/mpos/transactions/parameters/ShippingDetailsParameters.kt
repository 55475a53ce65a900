package io.mpos.transactions.parameters

/**
 * Shipping details of a transaction.
 */
data class ShippingDetailsParameters internal constructor(internal val metadata: Map<String, String>)
