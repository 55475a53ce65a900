/*
 * An immutable log entry whose timestamp defaults to the current time in milliseconds.
 */
package com.pelvinex.logger

data class LogEvent(
    val timestamp: Long = System.currentTimeMillis(),
    val message: String,
    val source: String,
    val logLevel: LogLevel,
    val metadata: Map<String, String> = emptyMap()
)
