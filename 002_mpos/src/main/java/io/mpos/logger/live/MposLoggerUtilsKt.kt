/*
 * Creates loggers that feed MposLoggerUtils' shared pipeline, named either by a plain string or by
 * a class's fully qualified name.
 */
@file:JvmName("MposLoggerUtilsKt")

package io.mpos.logger.live

import com.pelvinex.logger.EventConsumerLogger
import com.pelvinex.logger.toLogger
import kotlin.reflect.KClass

fun Any.liveLogger(): EventConsumerLogger {
    return liveLogger(this::class)
}

fun liveLogger(name: String): EventConsumerLogger {
    return MposLoggerUtils.liveLoggingPipeline.toLogger(name)
}

fun liveLogger(kClass: KClass<*>): EventConsumerLogger {
    // Anonymous and local classes have no qualified name, so error throws IllegalStateException
    // for them.
    return MposLoggerUtils.liveLoggingPipeline.toLogger(kClass.qualifiedName ?: error("$kClass does not have a qualified name"))
}
