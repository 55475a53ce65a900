package io.mpos.transactions.parameters

/**
 * The industry-specific fields of a transaction, as flat string keys and values.
 */
data class AdditionalDetailsParameters(val data: Map<String, String>)
