/*
 * Starts a coroutine in the given scope that drains the buffer and passes every event to a
 * consumer.
 */
@file:JvmName("EventBufferKt")

package com.pelvinex.logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

/**
 * Iterates over this and sends each event to [consumer].
 */
fun EventBuffer.applyPipelineToBufferedEvents(
  scope: CoroutineScope,
  consumer: EventConsumer,
) {
  scope.launch {
    // consumeEach waits while the buffer is empty, and a consumer exception ends all later
    // draining.
    events.consumeEach {
      consumer.consume(it)
    }
  }
}

/**
 * The factory runs once, on the caller's thread, before the coroutine starts.
 */
fun EventBuffer.applyPipelineToBufferedEvents(
  scope: CoroutineScope,
  consumer: () -> EventConsumer,
) = applyPipelineToBufferedEvents(scope, consumer())
