package com.pelvinex.logger

/**
 * Creates a [Logger] under the given name.
 */
fun interface LoggerFactory {
    fun createLogger(name: String): Logger
}
