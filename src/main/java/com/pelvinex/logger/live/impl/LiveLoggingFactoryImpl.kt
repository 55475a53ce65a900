/*
 * Provides the concrete factory, which pairs each live logger with an in-memory event repository.
 */
package com.pelvinex.logger.live.impl

import com.pelvinex.logger.live.LiveLoggerConfiguration
import com.pelvinex.logger.live.LiveLogging
import com.pelvinex.logger.live.LiveLoggingFactory
import com.pelvinex.logger.live.impl.storage.InMemoryLogEventRepository

class LiveLoggingFactoryImpl : LiveLoggingFactory {
    override fun createLiveLogging(configuration: LiveLoggerConfiguration): LiveLogging {
        // Each call builds a separate logger with its own new repository, so two loggers never
        // share stored events.
        return LiveLoggingImpl(configuration, InMemoryLogEventRepository())
    }
}
