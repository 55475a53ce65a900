package com.pelvinex.logger

/**
 * Receives the [LogEvent]s of a logging pipeline.
 */
fun interface EventConsumer {
    fun consume(event: LogEvent)
}
