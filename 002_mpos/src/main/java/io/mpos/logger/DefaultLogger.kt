package io.mpos.logger

import com.pelvinex.logger.LogEvent
import com.pelvinex.logger.LogLevel
import com.pelvinex.logger.stacktrace

/**
 * Default logger for the SDK.
 * It prints the log messages to the console and the stacktrace if the event carries one.
 */
internal class DefaultLogger(level: LogLevel) : Logger(level) {

    override fun consume(event: LogEvent) {
        // Prints this logger's verbosity, not the event's own level, so every line shows the same
        // tag.
        println("[$verbosity] ${event.source}: ${event.message}")
        event.stacktrace()?.let { println(it) }
    }
}
