package io.mpos.logger.live

import com.pelvinex.logger.EventConsumerLogger
import com.pelvinex.logger.toLogger

import kotlin.reflect.KClass

/**
 * Retrieve an [EventConsumerLogger] for the receiver's class, with Loggy's default logging pipeline. Similar to using Kotlin's top level function
 * like "getLogger()"
 */
fun Any.liveLogger(): EventConsumerLogger = liveLogger(this::class)

fun liveLogger(name: String): EventConsumerLogger = MposLoggerUtils.liveLoggingPipeline.toLogger(name)

/**
 * Anonymous and local classes have no qualified name, so this throws IllegalStateException rather
 * than creating a logger with a made-up name.
 */
fun liveLogger(kClass: KClass<*>): EventConsumerLogger = MposLoggerUtils.liveLoggingPipeline.toLogger(
        kClass.qualifiedName ?: error("$kClass does not have a qualified name"),
)
