/*
 * Finds a live logging implementation at runtime through the Java service loader, so callers
 * depend only on this interface.
 */
package com.pelvinex.logger.live

import java.util.ServiceLoader

interface LiveLoggingFactory {
    fun createLiveLogging(configuration: LiveLoggerConfiguration): LiveLogging

    companion object {
        fun create(): LiveLoggingFactory {
            // Takes the first provider the service loader yields and throws if none is registered.
            return ServiceLoader.load(LiveLoggingFactory::class.java)
                .firstOrNull()
                ?: throw IllegalStateException("Could not find an implementation of the live logger in the runtime classpath.")
        }
    }
}
