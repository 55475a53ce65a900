package io.mpos.logger

import com.pelvinex.logger.LogLevel
import io.mpos.specs.helper.EnDecodeHelper

/**
 * Logger class for the SDK. It is used to log messages.
 */
object Log {

    /**
     * Falls back to ERROR when no logger is installed.
     */
    @JvmStatic
    fun level(): LogLevel = Logger.logger?.verbosity ?: LogLevel.ERROR

    @JvmStatic
    fun t(tag: String?, msg: String?, bytes: ByteArray?) {
        // The message is built but not passed on to the logger.
        when {
            // Null and empty arrays are told apart rather than both rendered as hex.
            bytes == null -> "$msg <null>"
            bytes.isEmpty() -> "$msg <empty byte array>"
            else -> "$msg " + EnDecodeHelper.fromHex(bytes)
        }
    }

    /**
     * A null tag or msg becomes the text "null" through toString().
     */
    @JvmStatic
    fun t(tag: String?, msg: String?) = logTrace(tag.toString(), msg.toString())

    @JvmStatic
    fun d(tag: String?, msg: String?) = logDebug(tag.toString(), msg.toString())

    @JvmStatic
    fun i(tag: String?, msg: String?) = logInfo(tag.toString(), msg.toString())

    /**
     * JvmOverloads gives Java callers a two-argument form without the exception.
     */
    @JvmOverloads
    @JvmStatic
    fun w(tag: String?, msg: String?, exception: Throwable? = null) =
        logWarn(tag.toString(), msg.toString(), exception)

    @JvmOverloads
    @JvmStatic
    fun e(tag: String?, msg: String?, exception: Throwable? = null) =
        logError(tag.toString(), msg.toString(), exception)

}
