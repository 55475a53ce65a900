/*
 * Carries a message plus received and forwarded event counts, decodable with
 * kotlinx.serialization.
 */
package io.mpos.logger.live.sender.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any is missing.
 */
@Serializable
data class LogEventSubmissionResponse(
        val message: String,
        val eventReceived: Int,
        val eventsForwarded: Int
)
