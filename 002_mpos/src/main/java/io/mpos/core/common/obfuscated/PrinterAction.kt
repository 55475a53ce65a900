/*
 * Printer messages: a stop control action, and request actions that each carry their process id to
 * abort, print a receipt layout, or print a transaction receipt of a given type, optionally as a
 * duplicate.
 */
package io.mpos.core.common.obfuscated

internal sealed class PrinterAction {
    sealed class ControlAction : PrinterAction() {
        object StopAction : ControlAction()
    }

    sealed class RequestAction(open val processId: ProcessId) : PrinterAction() {
        data class Abort(
            override val processId: ProcessId,
        ) : RequestAction(processId)

        data class PrintReceiptLayout(
            override val processId: ProcessId,
        ) : RequestAction(processId)

        data class PrintTransactionReceipt(
            val transactionId: TransactionId,
            override val processId: ProcessId,
            val receiptType: ReceiptType,
            val isDuplicate: Boolean,
        ) : RequestAction(processId)
    }
}
