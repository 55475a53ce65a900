package io.mpos.core.common.obfuscated

internal sealed class PrintingProcessState {
    internal sealed class IdleProcessState : PrintingProcessState() {
        /**
         * IdleState extends IdleProcessState, so a when over
         * IdleProcessState includes it.
         */
        internal object IdleState : IdleProcessState()
    }

    /**
     * Every active state carries the processId of the process whose listener gets the result.
     */
    internal sealed class ActiveProcessState(open val processId: String) : PrintingProcessState() {
        /**
         * Represents a state where a receipt layout is to be printed
         */
        internal data class PrintReceiptLayoutState(override val processId: String) : ActiveProcessState(processId)

        /**
         * Represents a state where a receipt of a transaction is to be printed
         */
        internal data class PrintTransactionReceiptState(
            val transactionId: String,
            override val processId: String,
            val receiptType: ReceiptType,
            val isDuplicate: Boolean
        ) : ActiveProcessState(processId)

        /**
         * Represents a state where a print is to be aborted.
         */
        internal data class AbortState(override val processId: String) : ActiveProcessState(processId)
    }
}
