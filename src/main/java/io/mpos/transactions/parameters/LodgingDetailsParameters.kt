/*
 * Holds the lodging metadata map produced by LodgingDetailsBuilder.build().
 */
package io.mpos.transactions.parameters

data class LodgingDetailsParameters(internal val metadata: Map<String, String>)
