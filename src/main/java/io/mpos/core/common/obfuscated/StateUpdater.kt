/*
 * Declares the suspending callback that reports a change in a process's busy flag.
 */
package io.mpos.core.common.obfuscated

internal interface StateUpdater {
    suspend fun notifyStateChanged(processId: String, isBusy: Boolean)
}
