package io.mpos.logger

// Trace messages are not forwarded; only the presence of a logger is reported.
fun String.logTrace(tag: String) = Logger.logger?.let { }
/**
 * Each extension does nothing and returns null while no global logger is set.
 */
fun String.logDebug(tag: String) = Logger.logger?.debug(tag, this)
fun String.logInfo(tag: String) = Logger.logger?.info(tag, this)
fun String.logWarn(tag: String) = Logger.logger?.warn(tag, this)
fun String.logError(tag: String, throwable: Throwable? = null) = Logger.logger?.error(tag, this, throwable)
