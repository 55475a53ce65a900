/*
 * Routes eager and lazy calls for each level through log, which drops events whose level is below
 * the verbosity. For the rest, log builds a LogEvent with throwable details as metadata and hands
 * it to the subclass's consume. A shared, replaceable logger in the companion backs the top-level
 * helpers; it defaults to a stdout logger at INFO. Setting it to null turns every helper into a
 * no-op that returns null.
 */
package io.mpos.logger

import com.pelvinex.logger.EventConsumer
import com.pelvinex.logger.LogEvent
import com.pelvinex.logger.LogLevel

/**
 * Simple facade for logging services
 */
abstract class Logger(open val verbosity: LogLevel) : EventConsumer {

    /**
     * Events whose level compares below verbosity are discarded. An event whose level equals the
     * verbosity is still logged.
     */
    fun log(tag: String, message: String, throwable: Throwable?, level: LogLevel) = if (level < verbosity) {
        // Drop the message if the log level is less than the verbosity
    } else {
        // The info map stays empty without a throwable; with one, it holds the full stack trace
        // and the exception message.
        val info: Map<String, String> = throwable?.let {
            // throwable.message can be null, and orEmpty keeps the map values as non-null Strings.
            mapOf("stacktrace" to throwable.stackTraceToString(), "exceptionMessage" to throwable.message.orEmpty())
        } ?: mapOf()
        // consume is the only output step, and each subclass decides where the event goes.
        consume(LogEvent(message = message, source = tag, logLevel = level, metadata = info))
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
     * The block is evaluated here, before log compares the level, and the resulting string then
     * takes the eager path.
     */
    private fun logLazy(tag: String, messageBlock: () -> String, throwable: Throwable?, level: LogLevel) {
        logNow(tag, messageBlock(), throwable, level)
    }

    private fun logNow(tag: String, message: String, throwable: Throwable?, level: LogLevel) {
        log(tag, message, throwable, level)
    }

    companion object {
        /**
         * JvmStatic exposes the accessors as static methods to Java callers. Every top-level
         * helper reaches this property through a safe call.
         */
        @JvmStatic
        var logger: Logger? = DefaultLogger(LogLevel.INFO)
    }
}


/**
 * Tags the message with the receiver's runtime class simple name. The call is skipped entirely,
 * returning null, when no shared logger is set or its verbosity compares above TRACE.
 */
internal fun <T : Any> T.logT(message: String) = Logger.logger?.takeIf { it.verbosity <= LogLevel.TRACE }?.trace(this::class.java.simpleName, message)

/**
 * The verbosity check happens before trace is called, so messageBlock is not evaluated when trace
 * logging is off.
 */
internal fun <T : Any> T.logT(messageBlock: () -> String) = Logger.logger?.takeIf { it.verbosity <= LogLevel.TRACE }?.trace(this::class.java.simpleName, messageBlock)


/**
 * Works like logT but is gated at DEBUG.
 */
internal fun <T : Any> T.logD(message: String) = Logger.logger?.takeIf { it.verbosity <= LogLevel.DEBUG }?.debug(this::class.java.simpleName, message)

internal fun <T : Any> T.logD(messageBlock: () -> String) = Logger.logger?.takeIf { it.verbosity <= LogLevel.DEBUG }?.debug(this::class.java.simpleName, messageBlock)


/**
 * Unlike logT and logD, these helpers take an explicit tag and do no early check; level filtering
 * happens only inside log.
 */
fun logTrace(tag: String, message: String) = Logger.logger?.trace(tag, message)

fun logDebug(tag: String, message: String) = Logger.logger?.debug(tag, message)

fun logInfo(tag: String, message: String) = Logger.logger?.info(tag, message)

fun logWarn(tag: String, message: String, exception: Throwable? = null) = Logger.logger?.warn(tag, message, exception)

fun logError(tag: String, message: String, throwable: Throwable? = null) = Logger.logger?.error(tag, message, throwable)


/**
 * Whenever a shared logger is set, logLazy evaluates these blocks whatever the logger's verbosity
 * is.
 */
fun logTrace(tag: String, messageBlock: () -> String) = Logger.logger?.trace(tag, messageBlock)

fun logDebug(tag: String, messageBlock: () -> String) = Logger.logger?.debug(tag, messageBlock)

fun logInfo(tag: String, messageBlock: () -> String) = Logger.logger?.info(tag, messageBlock)

fun logWarn(tag: String, messageBlock: () -> String) = Logger.logger?.warn(tag, messageBlock)
