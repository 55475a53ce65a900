/*
 * Extends the event consumer with its configuration and an explicit flush operation.
 */
package com.pelvinex.logger.live

import com.pelvinex.logger.EventConsumer

interface LiveLogging : EventConsumer {
    val configuration: LiveLoggerConfiguration
    fun flush()
}
