package io.mpos.logger

import com.pelvinex.logger.EventConsumer
import com.pelvinex.logger.LogEvent
import com.pelvinex.logger.LogLevel

/**
 * Simple facade for logging services
 */
abstract class Logger(open val verbosity: LogLevel) : EventConsumer {

    /**
     * Only levels comparing at or above verbosity reach consume; lower ones do nothing and return
     * Unit.
     */
    fun log(tag: String, message: String, throwable: Throwable?, level: LogLevel) = if (level < verbosity) {
        // Drop the message if the log level is less than the verbosity
    } else {
        // The info map stays empty without a throwable; with one, it holds the full stack trace
        // and the exception class name.
        val info: Map<String, String> = throwable?.let {
            mapOf("stacktrace" to throwable.stackTraceToString(), "exceptionMessage" to throwable.javaClass.toString())
        } ?: mapOf()
        consume(LogEvent(message = message, source = tag, level = level, info = info))
    }

    fun trace(tag: String, message: String) =
        logNow(tag, message, null, LogLevel.TRACE)

    fun debug(tag: String, message: String) =
        logNow(tag, message, null, LogLevel.DEBUG)

    fun info(tag: String, message: String) =
        logNow(tag, message, null, LogLevel.INFO)

    fun warn(tag: String, message: String, throwable: Throwable? = null) =
        logNow(tag, message, throwable, LogLevel.WARN)

    fun error(tag: String, message: String, throwable: Throwable? = null) =
        logNow(tag, message, throwable, LogLevel.ERROR)

    fun trace(tag: String, messageBlock: () -> String) =
        logLazy(tag, messageBlock, null, LogLevel.TRACE)

    fun debug(tag: String, messageBlock: () -> String) =
        logLazy(tag, messageBlock, null, LogLevel.DEBUG)

    fun info(tag: String, messageBlock: () -> String) =
        logLazy(tag, messageBlock, null, LogLevel.INFO)

    fun warn(tag: String, messageBlock: () -> String) =
        logLazy(tag, messageBlock, null, LogLevel.WARN)

    fun error(tag: String, throwable: Throwable?, messageBlock: () -> String) =
        logLazy(tag, messageBlock, throwable, LogLevel.ERROR)

    /**
     * The block runs even when the level is below verbosity, because filtering only happens later
     * in log.
     */
    private fun logLazy(tag: String, messageBlock: () -> String, throwable: Throwable?, level: LogLevel) {
        logNow(tag, messageBlock(), throwable, level)
    }

    private fun logNow(tag: String, message: String, throwable: Throwable?, level: LogLevel) {
        log(tag, message, throwable, level)
    }

    companion object {
        /**
         * The shared default starts at INFO; it is mutable and nullable, so callers may replace or
         * clear it.
         */
        @JvmStatic
        var logger: Logger? = DefaultLogger(LogLevel.INFO)
    }
}
