package io.mpos.logger

import com.pelvinex.logger.LogLevel

/**
 * Does nothing when no logger is set or its verbosity is above TRACE. The tag is the receiver's
 * runtime class name, not the declared type T.
 */
internal fun <T : Any> T.logT(message: String) = Logger.logger?.takeIf { it.verbosity <= LogLevel.TRACE }?.trace(this::class.java.simpleName, message)

/**
 * The block is handed to the logger only after the verbosity check passes.
 */
internal fun <T : Any> T.logT(messageBlock: () -> String) = Logger.logger?.takeIf { it.verbosity <= LogLevel.TRACE }?.trace(this::class.java.simpleName, messageBlock)


internal fun <T : Any> T.logD(message: String) = Logger.logger?.takeIf { it.verbosity <= LogLevel.DEBUG }?.debug(this::class.java.simpleName, message)

internal fun <T : Any> T.logD(messageBlock: () -> String) = Logger.logger?.takeIf { it.verbosity <= LogLevel.DEBUG }?.debug(this::class.java.simpleName, messageBlock)


/**
 * These top-level forms do no verbosity check of their own and return null when no logger is set.
 */
fun logTrace(tag: String, message: String) = Logger.logger?.trace(tag, message)

fun logDebug(tag: String, message: String) = Logger.logger?.debug(tag, message)

fun logInfo(tag: String, message: String) = Logger.logger?.info(tag, message)

fun logWarn(tag: String, message: String, exception: Throwable? = null) = Logger.logger?.warn(tag, message, exception)

fun logError(tag: String, message: String, throwable: Throwable? = null) = Logger.logger?.error(tag, message, throwable)


fun logTrace(tag: String, messageBlock: () -> String) = Logger.logger?.trace(tag, messageBlock)

fun logDebug(tag: String, messageBlock: () -> String) = Logger.logger?.debug(tag, messageBlock)

fun logInfo(tag: String, messageBlock: () -> String) = Logger.logger?.info(tag, messageBlock)

fun logWarn(tag: String, messageBlock: () -> String) = Logger.logger?.warn(tag, messageBlock)
