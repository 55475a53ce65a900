/*
 * Runs one suspend block at a time, launched in the feature scope but executed in the async
 * scope's context, with its outcome delivered back as new coroutines in the feature scope. Callers
 * get a TaskResult at once and attach handlers to it; handlers are read only after the block ends,
 * so they must be set before then. currentTask holds the single running job.
 */
package io.mpos.feature

import io.mpos.logger.logWarn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeatureTask(
    private val featureScope: CoroutineScope,
    private val asyncScope: CoroutineScope,
    private val tag: String
) {
    abstract class FeatureException(message: String? = null) : Exception(message)

    class TaskResult<T> {
        var successBlock: (suspend (T?) -> Unit)? = null
        var errorBlock: (suspend (FeatureException) -> Unit)? = null

        fun onSuccess(block: suspend (T?) -> Unit): TaskResult<T> {
            successBlock = block
            return this
        }
        /**
         * Returns Unit, so onError must end a chain started with onSuccess.
         */
        fun onError(block: suspend (FeatureException) -> Unit) {
            errorBlock = block
        }
    }

    private var currentTask: Job? = null

    suspend fun <T> runAsyncTask(block: suspend () -> T?): TaskResult<T> =
        runAsyncTask("Unlabeled AsyncTask", block)

    suspend fun <T> runAsyncTask(label: String, block: suspend () -> T?): TaskResult<T> {
        // The slot is freed by cancel() or by the running job finishing.
        if (currentTask != null) throw IllegalStateException("Unexpected task while another task is running")
        val result = TaskResult<T>()

        // Launch on Feature scope. If this scope is being cancelled, the task shouldn't execute.
        currentTask = featureScope.launch {
            var output: T? = null
            try {
                // Execute on Async scope!
                output = withContext(asyncScope.coroutineContext) {
                    block()
                }
            } catch (e: FeatureException) {
                e.message?.let { logWarn(tag, it) }
                // With no error handler attached, the exception is rethrown and fails the
                // feature-scope job.
                result.errorBlock?.let {
                    // outputting the error on Feature scope
                    launch { it(e) }
                } ?: throw e
            } finally {
                // The identity check leaves the slot alone if a newer task already replaced this
                // job after cancel().
                if (currentTask === coroutineContext[Job]) currentTask = null
            }
            // A null output skips the success handler entirely, even though the handler accepts
            // T?.
            output?.apply {
                launch {
                    // outputting Output on Feature scope
                    result.successBlock?.invoke(output)
                }
            }
            currentTask = null
        }
        return result
    }

    fun cancel() {
        currentTask?.cancel()
        currentTask = null
    }
}
