/*
 * Builds named workflows that map a current TransactionOutcome plus an incoming Event to either a
 * next outcome or a nested workflow. The default workflow is the root: it walks a fixed chain to
 * Failure.Unknown, then branches into the ICC, NFC, magstripe-fallback or terminal-disconnect
 * workflow depending on the card event. The ICC workflow in turn nests the card-removal and
 * terminal-disconnect workflows. Every function starts its own builder and calls build() last.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.TransactionStatusDetailsCodes

/**
 * Linear chain from Completed to Declined, Reversed, Interrupted and Unknown on StartEvent,
 * SuccessEvent, ApprovedEvent and StartCardEvent in turn.
 */
fun createDefaultWorkflow(): Workflow {
    val workflowBuilder = WorkflowBuilder("DEFAULT")
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Completed, Event.StartEvent),
        TransactionOutcome.Failure.Declined
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Failure.Declined, Event.CardEvent.SuccessEvent),
        TransactionOutcome.Voided.Reversed
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Voided.Reversed, Event.ResponseEvent.ApprovedEvent),
        TransactionOutcome.Failure.Interrupted
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Failure.Interrupted, Event.CardEvent.StartCardEvent),
        TransactionOutcome.Failure.Unknown
    )
    // All four branches leave from Failure.Unknown and differ only by the card event: CancelEvent
    // leads into ICC, RetryEvent into NFC, ChipReadEvent into magstripe fallback and FailureEvent
    // into a terminal-error void. No other event has an entry for Unknown here.
    workflowBuilder.addWheneverToWorkflow(
        workflowBuilder.whenever(TransactionOutcome.Failure.Unknown, Event.CardEvent.CancelEvent),
        createIccWorkflow()
    )
    workflowBuilder.addWheneverToWorkflow(
        workflowBuilder.whenever(TransactionOutcome.Failure.Unknown, Event.CardEvent.RetryEvent),
        createNfcWorkflow()
    )
    workflowBuilder.addWheneverToWorkflow(
        workflowBuilder.whenever(TransactionOutcome.Failure.Unknown, Event.CardEvent.ChipReadEvent),
        createMagstripeFallbackWorkflow()
    )
    workflowBuilder.addWheneverToWorkflow(
        workflowBuilder.whenever(TransactionOutcome.Failure.Unknown, Event.CardEvent.FailureEvent),
        createVoidByTerminalDisconnectWorkflow(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR)
    )
    return workflowBuilder.build()
}

/**
 * StartEvent moves to Error, and a SuccessEvent then voids with the shopper-removed-card code.
 * From that void outcome, entries are registered through ignoreAllExcept, with CardRemovedEvent
 * leading to Aborted.
 */
fun createAbortByCardRemovalWorkflow(): Workflow {
    val workflowBuilder = WorkflowBuilder("ABORT_BY_CARD_REMOVAL")
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Completed, Event.StartEvent),
        TransactionOutcome.Failure.Error
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(
            TransactionOutcome.Failure.Error,
            Event.CardEvent.SuccessEvent
        ), TransactionOutcome.Voided.Void(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD)
    )
    workflowBuilder.addIgnoreAllExcept(
        workflowBuilder.ignoreAllExcept(
            TransactionOutcome.Voided.Void(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD),
            Event.ResponseEvent.CardRemovedEvent
        ), TransactionOutcome.Aborted
    )
    return workflowBuilder.build()
}

/**
 * Follows the same tail as the card-removal workflow but voids straight from StartEvent with the
 * caller's reason. The same reason value keys both the StartEvent target and the ignoreAllExcept
 * source state.
 */
fun createVoidByTerminalDisconnectWorkflow(reason: TransactionStatusDetailsCodes): Workflow {
    val workflowBuilder =
        WorkflowBuilder("WORKFLOW_VOID_BY_TERMINAL_DISCONNECT")
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Completed, Event.StartEvent),
        TransactionOutcome.Voided.Void(reason)
    )
    workflowBuilder.addIgnoreAllExcept(
        workflowBuilder.ignoreAllExcept(
            TransactionOutcome.Voided.Void(reason),
            Event.ResponseEvent.CardRemovedEvent
        ), TransactionOutcome.Aborted
    )
    return workflowBuilder.build()
}

/**
 * This is the only factory that passes an initial state to its builder; it defaults to Completed,
 * the state keyed by the first StartEvent entry.
 */
fun createIccWorkflow(initialState: TransactionOutcome = TransactionOutcome.Completed): Workflow {
    val workflowBuilder = WorkflowBuilder("ICC", initialState)
    // Main chain from Completed to Pending on StartEvent, then on to Cancelled, Exceeded, Expired,
    // Refused and Aborted on ReversalEvent, DeclinedEvent, NfcReadEvent, ReadyAckEvent and
    // SuccessEvent.
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Completed, Event.StartEvent),
        TransactionOutcome.Failure.Pending
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(
            TransactionOutcome.Failure.Pending,
            Event.ResponseEvent.ReversalEvent
        ), TransactionOutcome.Voided.Cancelled
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(
            TransactionOutcome.Voided.Cancelled,
            Event.ResponseEvent.DeclinedEvent
        ), TransactionOutcome.Failure.Exceeded
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Failure.Exceeded, Event.CardEvent.NfcReadEvent),
        TransactionOutcome.Voided.Expired
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Voided.Expired, Event.ResponseEvent.ReadyAckEvent),
        TransactionOutcome.Failure.Refused
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Failure.Refused, Event.CardEvent.SuccessEvent),
        TransactionOutcome.Aborted
    )
    // InterruptEvent from Pending, Cancelled or Exceeded nests a card-removal workflow, and each
    // entry calls the factory anew. From Expired it moves straight to Refused instead.
    workflowBuilder.addWheneverToWorkflow(
        workflowBuilder.whenever(TransactionOutcome.Failure.Pending, Event.CardEvent.InterruptEvent),
        createAbortByCardRemovalWorkflow()
    )
    workflowBuilder.addWheneverToWorkflow(
        workflowBuilder.whenever(TransactionOutcome.Voided.Cancelled, Event.CardEvent.InterruptEvent),
        createAbortByCardRemovalWorkflow()
    )
    workflowBuilder.addWheneverToWorkflow(
        workflowBuilder.whenever(TransactionOutcome.Failure.Exceeded, Event.CardEvent.InterruptEvent),
        createAbortByCardRemovalWorkflow()
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Voided.Expired, Event.CardEvent.InterruptEvent),
        TransactionOutcome.Failure.Refused
    )
    // FailureEvent from the same three states leads to a terminal-error void; Expired and Refused
    // have no FailureEvent entry.
    workflowBuilder.addWheneverToWorkflow(
        workflowBuilder.whenever(TransactionOutcome.Failure.Pending, Event.CardEvent.FailureEvent),
        createVoidByTerminalDisconnectWorkflow(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR)
    )
    workflowBuilder.addWheneverToWorkflow(
        workflowBuilder.whenever(TransactionOutcome.Voided.Cancelled, Event.CardEvent.FailureEvent),
        createVoidByTerminalDisconnectWorkflow(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR)
    )
    workflowBuilder.addWheneverToWorkflow(
        workflowBuilder.whenever(TransactionOutcome.Failure.Exceeded, Event.CardEvent.FailureEvent),
        createVoidByTerminalDisconnectWorkflow(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR)
    )
    return workflowBuilder.build()
}

/**
 * Same first three steps as ICC, but NfcReadEvent from Exceeded goes straight to Refused, skipping
 * Expired, and there are no interrupt or failure branches.
 */
fun createNfcWorkflow(): Workflow {
    val workflowBuilder = WorkflowBuilder("NFC")
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Completed, Event.StartEvent),
        TransactionOutcome.Failure.Pending
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(
            TransactionOutcome.Failure.Pending,
            Event.ResponseEvent.ReversalEvent
        ), TransactionOutcome.Voided.Cancelled
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(
            TransactionOutcome.Voided.Cancelled,
            Event.ResponseEvent.DeclinedEvent
        ), TransactionOutcome.Failure.Exceeded
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(
            TransactionOutcome.Failure.Exceeded,
            Event.CardEvent.NfcReadEvent
        ), TransactionOutcome.Failure.Refused
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Failure.Refused, Event.CardEvent.SuccessEvent),
        TransactionOutcome.Aborted
    )
    return workflowBuilder.build()
}

/**
 * Chain from Completed to Unavailable on StartEvent, to Pending on SuccessEvent, to Refused on
 * MagstripeReadEvent and to Aborted on a second SuccessEvent. SuccessEvent is keyed twice, once by
 * Unavailable and once by Refused.
 */
fun createMagstripeFallbackWorkflow(): Workflow {
    val workflowBuilder = WorkflowBuilder("MAGSTRIPE_FALLBACK")
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Completed, Event.StartEvent),
        TransactionOutcome.Failure.Unavailable
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(
            TransactionOutcome.Failure.Unavailable,
            Event.CardEvent.SuccessEvent
        ), TransactionOutcome.Failure.Pending
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(
            TransactionOutcome.Failure.Pending,
            Event.CardEvent.MagstripeReadEvent
        ), TransactionOutcome.Failure.Refused
    )
    workflowBuilder.addWhenever(
        workflowBuilder.whenever(TransactionOutcome.Failure.Refused, Event.CardEvent.SuccessEvent),
        TransactionOutcome.Aborted
    )
    return workflowBuilder.build()
}
