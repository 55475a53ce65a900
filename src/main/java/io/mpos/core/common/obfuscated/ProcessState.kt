/*
 * Holds an immutable snapshot of one printing process. The defaults describe no process that is
 * idle and not busy, with an empty queue.
 */
package io.mpos.core.common.obfuscated

internal data class ProcessState(
    val processId: String? = null,
    val isAbortable: Boolean = false,
    val isBusy: Boolean = false,
    val status: ProcessStatus = ProcessStatus.Idle,
    val queue: List<PrintingProcessState.ActiveProcessState> = emptyList()
) {
    override fun toString(): String =
        "State(processId=$processId, isAbortable=$isAbortable, isBusy=$isBusy, status=$status, queue=$queue)"
}
