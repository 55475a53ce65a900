/*
 * Runs one suspend block at a time and reports its outcome through callbacks on the returned
 * TaskResult. The work is launched in the feature scope, and its body runs in the async scope's
 * context. The caller registers onSuccess and onError on the result, and these must be set before
 * the block finishes, because they are read only afterward. currentTask is the shared guard
 * against overlapping tasks, and it is cleared when a task completes, fails or is cancelled.
 */
package io.mpos.feature

import io.mpos.logger.logDebug
import io.mpos.logger.logWarn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeatureTask(
        private val featureScope: CoroutineScope,
        private val asyncScope: CoroutineScope,
        internal val tag: String) {

    private var currentTask: Job? = null

    suspend fun <T> runAsyncTask(block: suspend () -> T) = runAsyncTask("Unlabeled AsyncTask", block)



    suspend fun <T> runAsyncTask(label: String, block: suspend () -> T): TaskResult<T> {
        logDebug(tag, "REQ: $label")
        // A previous task that has not cleared currentTask makes this throw IllegalStateException,
        // so callers must wait for completion or call cancel first.
        check(currentTask == null) { "Unexpected task while another task is running" }
        return TaskResult<T>().also { taskResult ->
            currentTask = featureScope.launch {
                val result = try {
                    // evaluate block in the async scope's coroutine context
                    withContext(asyncScope.coroutineContext) { block() }
                } catch (e: FeatureException) {
                    e.message?.let { logWarn(tag, it) }
                    val errorBlock = taskResult.errorBlock
                    if (errorBlock != null) {
                        // run error callback and continue
                        launch {
                            logDebug(tag, "RES: Error callback exception($e)")
                            errorBlock(e)
                        }
                        // The null result skips the success path below.
                        null
                    } else {
                        // let exception propagate upwards
                        currentTask = null
                        throw e
                    }
                } catch (e: Throwable) {
                    // This clears only if this coroutine is still the recorded task, so a
                    // cancelled old job cannot wipe out a newer task started after cancel().
                    if (currentTask === coroutineContext[Job]) currentTask = null
                    throw e
                }

                // a null result (including after a handled error) triggers no success callback
                result?.let {
                    // The callback runs in a child coroutine, so currentTask is cleared below
                    // without waiting for the callback to finish.
                    launch {
                        logDebug(tag, "RES: Success callback(${taskResult.successBlock != null}) result($it)")
                        taskResult.successBlock?.invoke(it)
                    }
                }
                currentTask = null
            }
        }
    }


    fun cancel() {
        currentTask?.cancel()
        // Clearing at once lets a new task start before the old job has finished cancelling.
        currentTask = null
    }

    abstract class FeatureException(message: String? = null) : Exception(message)

    class TaskResult<T> {
        var successBlock: (suspend (T) -> Unit)? = null
        var errorBlock: (suspend (FeatureException) -> Unit)? = null

        /**
         * This returns the same TaskResult so onError can be chained after it; onError returns
         * Unit, so it must come last.
         */
        fun onSuccess(block: suspend (T) -> Unit) = this.also {
            successBlock = block
        }

        fun onError(block: suspend (FeatureException) -> Unit) {
            errorBlock = block
        }
    }
}
