/*
 * Lists the states a process can report, each printed by its simple class name, for example
 * Started or Busy.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

sealed class ProcessStatus {
    object Started: ProcessStatus()
    object Idle: ProcessStatus()
    object Cancelled: ProcessStatus()
    object Completed: ProcessStatus()
    object Initial: ProcessStatus()
    object Ready : ProcessStatus()
    object Stopped : ProcessStatus()
    data class Failed(
        val error: MposError
    ): ProcessStatus() {
        /**
         * Prints only errorType and leaves out the rest of the error.
         */
        override fun toString(): String = "Failed(${error.errorType})"
    }
    object Busy: ProcessStatus()

    override open fun toString(): String {
       return this::class.java.simpleName
    }
}
