/*
 * Keeps log events in a first-in-first-out in-memory queue: enqueues append at the tail, peek
 * reads up to count events from the head without removing them, and remove polls them off.
 */
package com.pelvinex.logger.live.impl.storage

import com.pelvinex.logger.LogEvent
import java.util.LinkedList
import java.util.Queue

internal class InMemoryLogEventRepository : LogEventRepository {
    private val queue: Queue<LogEvent> = LinkedList<LogEvent>()

    override fun enqueueEvent(event: LogEvent) {
        queue.add(event)
    }

    override fun enqueueEventBatch(events: List<LogEvent>) {
        queue.addAll(events)
    }

    override suspend fun peekEventBatch(count: Int): List<LogEvent> = queue.take(count)

    override suspend fun removeEventBatch(count: Int): List<LogEvent> {
        return mutableListOf<LogEvent>().apply {
            for (i in 0 until count) {
                // Stops early once the queue is empty, so fewer than count events may come back.
                add(queue.poll() ?: break)
            }
        }
    }

    override suspend fun eventCount(): Int = queue.size
}
