package io.mpos.transactions.parameters

/**
 * Custom MDD fields, created through [MddDetailsBuilder].
 */
data class MddDetailsParameters internal constructor(internal val metadata: Map<String, String>)
