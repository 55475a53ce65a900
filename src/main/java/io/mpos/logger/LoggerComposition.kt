package io.mpos.logger

import com.pelvinex.logger.LogEvent
import com.pelvinex.logger.LogLevel

/**
 * Implementation of Logger that simply multicasts the event to each of the fronted loggers.
 */
class LoggerComposition(private val loggers: List<Logger>) : Logger(LogLevel.TRACE) {
    /**
     * Calls consume directly, so the children's own verbosity filters never apply.
     */
    override fun consume(event: LogEvent) = this.loggers.forEach {
        it.consume(event)
    }
}
