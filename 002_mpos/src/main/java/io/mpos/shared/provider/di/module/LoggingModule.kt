/*
 * Wraps the platform event consumer so that only events whose level compares at or below INFO
 * reach it. Every named logger is then built from that filtered consumer. The qualifier keeps the
 * filtered consumer separate from the unfiltered platform one, and both bindings are singletons.
 */
package io.mpos.shared.provider.di.module

import com.pelvinex.logger.EventConsumer
import com.pelvinex.logger.LogLevel
import com.pelvinex.logger.LoggerFactory
import com.pelvinex.logger.butBeforeThat
import com.pelvinex.logger.filter
import com.pelvinex.logger.toLogger
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
internal class LoggingModule {

    @Singleton
    @Provides
    @SdkEventConsumer
    fun provideSdkEventConsumer(
        platformEventConsumer: EventConsumer,
    ): EventConsumer = platformEventConsumer.butBeforeThat {
        filter { it.logLevel <= LogLevel.INFO }
    }

    @Singleton
    @Provides
    fun provideLoggerFactory(
        @SdkEventConsumer consumer: EventConsumer,
    ): LoggerFactory = LoggerFactory { name: String -> consumer.toLogger(name) }
}
