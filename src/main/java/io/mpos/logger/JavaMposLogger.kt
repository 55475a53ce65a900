package io.mpos.logger

import com.pelvinex.logger.LogEvent
import com.pelvinex.logger.LogLevel
import com.pelvinex.logger.stacktrace

/**
 * The SDK logger of the Java platform: hands each event that passes [verbosity] to the platform's
 * [io.mpos.java.internal.JavaMposLogger], which writes it to SLF4J under the event's source.
 */
class JavaMposLogger(level: LogLevel) : Logger(level) {
    private val platformLogger = io.mpos.java.internal.JavaMposLogger()

    override fun consume(event: LogEvent) {
        // The platform logger takes Android log priorities (2 = verbose ... 6 = error).
        val priority = when (event.logLevel) {
            LogLevel.TRACE -> 2
            LogLevel.DEBUG -> 3
            LogLevel.INFO -> 4
            LogLevel.WARN -> 5
            LogLevel.ERROR -> 6
        }
        platformLogger.log(priority, event.source, event.message, event.stacktrace()?.let { Exception(it) })
    }
}
