/*
 * Immutable snapshot of the printer; the defaults give no process, neither busy nor abortable,
 * status Disconnecting and no queued requests.
 */
package io.mpos.core.common.obfuscated

internal data class PrinterState(
    val processId: ProcessId? = null,
    val isAbortable: Boolean = false,
    val isBusy: Boolean = false,
    val status: AccessoryState = AccessoryState.Disconnecting,
    val queue: List<PrinterAction.RequestAction> = emptyList(),
) {
    override fun toString(): String {
        return "State(processId=$processId, isAbortable=$isAbortable, isBusy=$isBusy, status=$status, queue=$queue)"
    }
}
