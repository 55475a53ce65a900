package com.pelvinex.logger

import kotlin.reflect.KClass

/**
 * canonicalName is null for local and anonymous classes, so those throw instead of producing a
 * logger.
 */
fun LoggerFactory.createLogger(clazz: Class<Any>) = createLogger(
  clazz.canonicalName
    ?: throw IllegalStateException("Local classes and anonymous objects do not have a qualifiedName"),
)

/**
 * qualifiedName is null for local and anonymous classes, so those throw.
 */
fun LoggerFactory.createLogger(clazz: KClass<Any>) = createLogger(
  clazz.qualifiedName
    ?: throw IllegalStateException("Local classes and anonymous objects do not have a qualifiedName"),
)

/**
 * Apply [predicate] to each [LogEvent]. [LogEvent]s that return `true` will be allowed to be sent
 * downstream. Those that return `false` will be dropped.
 */
fun EventConsumer.filter(predicate: (LogEvent) -> Boolean) = object : EventConsumer {
  override fun consume(event: LogEvent) {
    if (predicate(event)) this@filter.consume(event)
  }
}

fun EventConsumer.map(mappingFunction: (event: LogEvent) -> LogEvent) = object : EventConsumer {
  // The receiver sees only the mapped event, never the original.
  override fun consume(event: LogEvent) = this@map.consume(mappingFunction(event))
}

/**
 * Sends log events to `this` as well as [eventConsumer].
 */
fun EventConsumer.use(eventConsumer: EventConsumer) = object : EventConsumer {
  // Each consumer's exceptions are swallowed, so a failure in one still lets the other receive the
  // event.
  override fun consume(event: LogEvent) {
    try {
      eventConsumer.consume(event)
    } catch (_: Exception) {
    }
    try {
      this@use.consume(event)
    } catch (_: Exception) {
    }
  }
}

/**
 * Runs the block with this consumer as receiver and returns whatever consumer it builds.
 */
fun EventConsumer.decorate(doDecorate: EventConsumer.() -> EventConsumer) = doDecorate()
fun EventConsumer.butBeforeThat(doDecorate: EventConsumer.() -> EventConsumer) = doDecorate()
