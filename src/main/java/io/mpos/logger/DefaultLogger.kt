/*
 * Prints every consumed event to stdout, labelled with this logger's verbosity rather than the
 * event's level, then the stack trace when one is returned.
 */
package io.mpos.logger

import com.pelvinex.logger.LogEvent
import com.pelvinex.logger.LogLevel
import com.pelvinex.logger.stacktrace

/**
 * Simple implementation echoing messages & stacktraces to stdout
 */
class DefaultLogger(level: LogLevel) : Logger(level) {
    override fun consume(event: LogEvent) {
        println("[${this.verbosity}] ${event.source}: ${event.message}")
        event.stacktrace()?.let { println(it) }
    }
}
