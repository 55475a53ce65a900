@file:JvmName("LoggerKt")

package io.mpos.logger

import com.pelvinex.logger.LogLevel

/**
 * Trace-level call for the receiver; the message is not passed on to the logger.
 * Returns null if there is no logger or its level is above [LogLevel.TRACE].
 */
fun Any.logT(message: String): Unit? = Logger.logger?.takeIf { it.verbosity <= LogLevel.TRACE }?.let { }

/**
 * Trace-level call for the receiver; the message block is not evaluated.
 * Returns null if there is no logger or its level is above [LogLevel.TRACE].
 */
fun Any.logT(messageBlock: () -> String): Unit? = Logger.logger?.takeIf { it.verbosity <= LogLevel.TRACE }?.let { }

/**
 * Debug-level call for the receiver; the message is not passed on to the logger.
 * Returns null if there is no logger or its level is above [LogLevel.DEBUG].
 */
fun Any.logD(message: String): Unit? = Logger.logger?.takeIf { it.verbosity <= LogLevel.DEBUG }?.let { }

/**
 * Debug-level call for the receiver; the message block is not evaluated.
 * Returns null if there is no logger or its level is above [LogLevel.DEBUG].
 */
fun Any.logD(messageBlock: () -> String): Unit? = Logger.logger?.takeIf { it.verbosity <= LogLevel.DEBUG }?.let { }

// Trace and debug messages are not passed on to the logger.
fun logTrace(tag: String, message: String): Unit? = Logger.logger?.let { }

/**
 * Returns Unit when a logger is set and null otherwise; tag and message are not used.
 */
fun logDebug(tag: String, message: String): Unit? = Logger.logger?.let { }

/**
 * Returns null when no logger is set; otherwise the logger's verbosity decides.
 */
fun logInfo(tag: String, message: String) = Logger.logger?.info(tag, message)

fun logWarn(tag: String, message: String, exception: Throwable? = null) = Logger.logger?.warn(tag, message, exception)

/**
 * A throwable adds stacktrace and class entries to the event's additionalInfo.
 */
fun logError(tag: String, message: String, throwable: Throwable? = null) = Logger.logger?.error(tag, message, throwable)

/**
 * messageBlock is never invoked here.
 */
fun logTrace(tag: String, messageBlock: () -> String): Unit? = Logger.logger?.let { }

fun logDebug(tag: String, messageBlock: () -> String): Unit? = Logger.logger?.let { }

fun logInfo(tag: String, messageBlock: () -> String) = Logger.logger?.info(tag, messageBlock)

/**
 * The block runs whenever a logger is set, even if WARN is below its verbosity.
 */
fun logWarn(tag: String, messageBlock: () -> String) = Logger.logger?.warn(tag, messageBlock)
