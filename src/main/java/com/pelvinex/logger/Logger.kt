/*
 * A named logging interface whose level shortcuts each forward to log with a fixed level.
 * Implementers only need to supply name and log.
 */
package com.pelvinex.logger

interface Logger {
    val name: String
    /**
     * metadata defaults to an empty map, so calls without extra context still pass a non-null map.
     */
    fun log(level: LogLevel, message: String, metadata: Map<String, String> = emptyMap())
    fun error(message: String, metadata: Map<String, String> = emptyMap()) {
        log(LogLevel.ERROR, message, metadata)
    }

    fun warn(message: String, metadata: Map<String, String> = emptyMap()) {
        log(LogLevel.WARN, message, metadata)
    }

    fun info(message: String, metadata: Map<String, String> = emptyMap()) {
        log(LogLevel.INFO, message, metadata)
    }

    fun debug(message: String, metadata: Map<String, String> = emptyMap()) {
        log(LogLevel.DEBUG, message, metadata)
    }

    fun trace(message: String, metadata: Map<String, String> = emptyMap()) {
        log(LogLevel.TRACE, message, metadata)
    }

}
