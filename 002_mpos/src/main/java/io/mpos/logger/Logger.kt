/*
 * Serves as a level-filtered base for log consumers. Every public call funnels through log, which
 * drops events below verbosity and otherwise wraps them in a LogEvent for the subclass's consume.
 * A companion-held instance, initially a DefaultLogger at INFO, acts as the shared logger.
 */
package io.mpos.logger

import com.pelvinex.logger.EventConsumer
import com.pelvinex.logger.LogEvent
import com.pelvinex.logger.LogLevel

/**
 * Event consumer as basis for a logs implementation.
 */
abstract class Logger(open val verbosity: LogLevel) : EventConsumer {

    /**
     * Mutable and nullable; setting it to null makes the package-level helpers skip logging.
     */
    internal companion object {
        @JvmStatic
        var logger: Logger? = DefaultLogger(LogLevel.INFO)
    }

    //Logging without lazy evaluation

    fun log(tag: String, message: String, throwable: Throwable?, level: LogLevel) {
        // Relies on LogLevel ordering: an event strictly below verbosity returns before anything
        // is built.
        if (level < verbosity) return
        // A throwable contributes its stack trace and message, with a null message becoming an
        // empty string.
        val additionalInfo: Map<String, String> = if (throwable != null) {
            mapOf(
                "stacktrace" to throwable.stackTraceToString(),
                "exceptionMessage" to throwable.message.orEmpty(),
            )
        } else {
            emptyMap()
        }
        consume(LogEvent(message = message, source = tag, level = level, additionalInfo = additionalInfo))
    }

    fun trace(tag: String, message: String) = logNow(tag, message, null, LogLevel.TRACE)
    fun debug(tag: String, message: String) = logNow(tag, message, null, LogLevel.DEBUG)
    fun info(tag: String, message: String) = logNow(tag, message, null, LogLevel.INFO)
    fun warn(tag: String, message: String, throwable: Throwable? = null) = logNow(tag, message, throwable, LogLevel.WARN)
    fun error(tag: String, message: String, throwable: Throwable? = null) = logNow(tag, message, throwable, LogLevel.ERROR)

    //Logging with lazy evaluation

    fun trace(tag: String, messageBlock: () -> String) = logLazy(tag, messageBlock, null, LogLevel.TRACE)
    fun debug(tag: String, messageBlock: () -> String) = logLazy(tag, messageBlock, null, LogLevel.DEBUG)
    fun info(tag: String, messageBlock: () -> String) = logLazy(tag, messageBlock, null, LogLevel.INFO)
    fun warn(tag: String, messageBlock: () -> String) = logLazy(tag, messageBlock, null, LogLevel.WARN)
    fun error(tag: String, throwable: Throwable?, messageBlock: () -> String) = logLazy(tag, messageBlock, throwable, LogLevel.ERROR)



    private fun logNow(tag: String, message: String, throwable: Throwable?, level: LogLevel) {
        log(tag, message, throwable, level)
    }

    private fun logLazy(tag: String, messageBlock: () -> String, throwable: Throwable?, level: LogLevel) {
        // The block runs here, before log checks the level, so it is evaluated even for dropped
        // events.
        logNow(tag, messageBlock(), throwable, level)
    }
}
