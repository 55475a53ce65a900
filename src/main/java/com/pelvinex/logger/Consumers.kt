/*
 * Prints each log event to standard output using its toString form.
 */
package com.pelvinex.logger

val simpleUnformattedStdoutConsumer = object : EventConsumer {
  override fun consume(it: LogEvent) = println(it)
}
