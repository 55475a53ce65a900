/*
 * Closed hierarchy of parameterless events that drive the workflows: a start event, card-reader
 * events and host-response events. Every leaf is a singleton object, so events compare by identity
 * and a when over Event can be exhaustive.
 */
package io.mpos.core.common.obfuscated

sealed class Event {
  object StartEvent : Event()
  sealed class CardEvent : Event() {
    object CancelEvent : CardEvent()
    object ChipReadEvent : CardEvent()
    object MagstripeReadEvent : CardEvent()
    object RetryEvent : CardEvent()
    object InterruptEvent : CardEvent()
    object FailureEvent : CardEvent()
    object SuccessEvent : CardEvent()
    object NfcReadEvent : CardEvent()
    object StartCardEvent : CardEvent()
  }

  sealed class ResponseEvent : Event() {
    object DeclinedEvent : ResponseEvent()
    object ReadyAckEvent : ResponseEvent()
    object ReversalEvent : ResponseEvent()
    object ApprovedEvent : ResponseEvent()
    object CardRemovedEvent : ResponseEvent()
  }
}
