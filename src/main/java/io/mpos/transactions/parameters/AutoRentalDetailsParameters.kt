package io.mpos.transactions.parameters

/**
 * You should use [AutoRentalDetailsBuilder] to build this object.
 */
data class AutoRentalDetailsParameters
/**
 * The constructor is internal, so outside the module only the builder's build() creates instances.
 */
internal constructor(internal val metadata: Map<String, String>)
