package com.pelvinex.logger.live.impl

import com.pelvinex.logger.LogEvent

/**
 * Sends a batch of log events to the live logging server.
 */
internal interface EventUploader {
    suspend fun uploadEvents(events: List<LogEvent>): Result<Unit>
}
