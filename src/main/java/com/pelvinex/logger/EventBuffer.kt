/*
 * Holds log events in a bounded channel, which another coroutine reads from through events.
 */
package com.pelvinex.logger

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Stores up to [capacity] [LogEvent]s.
 */
class EventBuffer(capacity: Int) : EventConsumer {
  private val _channel = Channel<LogEvent>(
    capacity = capacity,
    onBufferOverflow = BufferOverflow.DROP_OLDEST,
  )
  val events: ReceiveChannel<LogEvent> = _channel

  override fun consume(event: LogEvent) {
    // trySend never suspends here; when the buffer is full, the oldest queued event is dropped.
    _channel.trySend(event)
  }
}
