/*
 * Accepts log events into a head buffer and lets callers chain extra stages, each fed through a
 * fresh buffer. All coroutine work runs on one dedicated thread.
 */
package com.pelvinex.logger

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ExtendableLogEventProcessingPipeline(private val bufferSize: Int = 1000) :
    CoroutineScope by CoroutineScope(Job() + Executors.newSingleThreadExecutor().asCoroutineDispatcher()),
    EventConsumer {

    private val head = newBuffer()
    /**
     * tail starts as head, so the first extend attaches to the buffer that consume writes into.
     */
    private var tail = head
    private fun newBuffer() = EventBuffer(bufferSize)
    override fun consume(event: LogEvent) {
        head.consume(event)
    }

    private val extendLock = Mutex()
    suspend fun extend(pipelineProvider: (EventBuffer) -> EventConsumer) {
        // The mutex makes extend calls run one at a time, so two callers can't read the same tail
        // and lose a stage.
        extendLock.withLock {
            val newTail = newBuffer()
            val pipeline = pipelineProvider(newTail)
            tail.applyPipelineToBufferedEvents(this, pipeline)
            // tail moves only after the new consumer is attached, so the next extend chains onto
            // newTail.
            tail = newTail
        }
    }
}
