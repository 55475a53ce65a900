package com.pelvinex.logger.live.impl.storage

import com.pelvinex.logger.LogEvent

/**
 * Holds the log events that wait for upload, oldest first.
 */
internal interface LogEventRepository {
    fun enqueueEvent(event: LogEvent)

    fun enqueueEventBatch(events: List<LogEvent>)

    suspend fun peekEventBatch(count: Int): List<LogEvent>

    suspend fun removeEventBatch(count: Int): List<LogEvent>

    suspend fun eventCount(): Int
}
