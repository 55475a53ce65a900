/*
 * Immutable holder for the flattened map that AncillaryDetailsBuilder.build() produces.
 */
package io.mpos.transactions.parameters

data class AncillaryDetailsParameters internal constructor(
        internal val metadata: Map<String, String>
)
