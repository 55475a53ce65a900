/*
 * Wraps a list of log events, each converted to its serializable model, as one serializable
 * submission payload.
 */
package com.pelvinex.logger.live.impl

import com.pelvinex.logger.LogEvent
import kotlinx.serialization.Serializable

@Serializable
internal data class LogEventSubmissionRequest(
    val logEvents: List<LogEventModel>
)

internal fun List<LogEvent>.toLogEventSubmissionRequest() = LogEventSubmissionRequest(
    this.map { it.toModel() }
)
