/*
 * Wraps a consumer as a logger that names its events' source.
 */
@file:JvmName("EventConsumerLoggerKt")

package com.pelvinex.logger

fun EventConsumer.toLogger(name: String) = EventConsumerLogger(name, this)
