/*
 * Turns each log call into a LogEvent whose source is the logger's name and hands it straight to
 * the wrapped consumer.
 */
package com.pelvinex.logger

open class EventConsumerLogger(
  override val name: String,
  private val consumer: EventConsumer,
) : Logger {
  override fun log(
    level: LogLevel,
    message: String,
    metadata: Map<String, String>,
  ) = LogEvent(
    message = message,
    source = name,
    logLevel = level,
    metadata = metadata,
  ).run(consumer::consume)
}
