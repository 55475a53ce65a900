/*
 * Each message is sent to one shared logger function chosen by its level, and the shorthand
 * methods all pass through log, so a new level needs only a new branch there. kLog is a ready-made
 * instance, and the internal constructor stops code outside the module from creating more.
 */
package io.mpos.platform.logging

import io.mpos.logger.logDebug
import io.mpos.logger.logError
import io.mpos.logger.logInfo
import io.mpos.logger.logTrace
import io.mpos.logger.logWarn

/**
 * Platform logging facade: hands each message to the SDK's shared logger at the matching level.
 */
class KLog internal constructor() {
    fun log(tag: String, message: String, level: LogLevel) {
        when (level) {
            // Verbose goes to the trace level, and Off writes nothing.
            LogLevel.Verbose -> logTrace(tag, message)
            LogLevel.Debug -> logDebug(tag, message)
            LogLevel.Info -> logInfo(tag, message)
            LogLevel.Warn -> logWarn(tag, message)
            LogLevel.Error -> logError(tag, message)
            LogLevel.Off -> Unit
        }
    }

    fun verbose(tag: String, message: String) = log(tag, message, LogLevel.Verbose)

    fun debug(tag: String, message: String) = log(tag, message, LogLevel.Debug)

    fun info(tag: String, message: String) = log(tag, message, LogLevel.Info)

    fun warn(tag: String, message: String) = log(tag, message, LogLevel.Warn)

    fun error(tag: String, message: String) = log(tag, message, LogLevel.Error)
}

val kLog = KLog()
