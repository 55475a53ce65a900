package io.mpos.core.common.obfuscated

/**
 * Operations are keyed by processId so that several processes can share one coordinator. Every
 * call suspends, so callers need a coroutine.
 */
internal interface PrintingOperations {
    /**
     * Abort the currently running printing task of the specifically provided processId.
     *
     * @param processId The internal ID of the process that should be aborted.
     */
    suspend fun abortProcess(processId: String)

    /**
     * Prints a receipt layout which will be provided during a later stage.
     *
     * @param processId The ID of the process of which the listener should be notified about the result.
     */
    suspend fun printLayout(processId: String)

    /**
     * Resumes all waiting operations.
     *
     * Used for receiving input from outside of the scope of this feature and its coroutines.
     */
    suspend fun resumeAll()

    /**
     * Cancels a print operation with the specific processId provided.
     */
    suspend fun cancelPrint(processId: String)
}
