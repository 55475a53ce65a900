/*
 * Serializable receipt options; locale, region and timezone are required strings, while
 * maxLineLength is nullable.
 */
package io.mpos.shared.processors.sydatra.services.response.dto.util

import kotlinx.serialization.Serializable

@Serializable
internal data class ReceiptHttpOptions(
    val locale: String,
    val region: String,
    val timezone: String,
    val maxLineLength: Int?
)
