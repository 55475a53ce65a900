/*
 * Wraps the platform event consumer with a level filter and builds a LoggerFactory on top of it.
 * Every logger the factory creates writes through that filtered, singleton consumer.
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
class LoggingModule {

    @Singleton
    @SdkEventConsumer
    @Provides
    fun provideSdkEventConsumer(platformEventConsumer: EventConsumer): EventConsumer =
        platformEventConsumer.butBeforeThat {
            // An event passes only when its level compares less than or equal to INFO under
            // LogLevel's ordering.
            filter { event ->
                event.logLevel <= LogLevel.INFO
            }
        }

    @Singleton
    @Provides
    fun provideLoggerFactory(@SdkEventConsumer consumer: EventConsumer): LoggerFactory =
        LoggerFactory { loggerName ->
            consumer.toLogger(loggerName)
        }
}
