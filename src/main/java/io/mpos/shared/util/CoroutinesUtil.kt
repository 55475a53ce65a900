package io.mpos.shared.util

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import kotlin.BuilderInference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

/**
 * Wraps an existing callback-based lambda API in a coroutine-equivalent call, run in [context].
 * Further invocations of the callback after the first one are logged and ignored.
 */
@OptIn(kotlin.experimental.ExperimentalTypeInference::class)
suspend fun <T> suspendCall(context: CoroutineContext, @BuilderInference block: (((T) -> Unit) -> Unit)): T {
    return kotlinx.coroutines.withContext(context) {
        // A second resume throws IllegalStateException, which is caught below so repeated
        // callbacks are only logged.
        kotlinx.coroutines.suspendCancellableCoroutine { result ->
            block {
                try {
                    result.resume(it)
                } catch (e: IllegalStateException) {
                    logError("suspendCall", "callback lambda was called more then once", e)
                }
            }
        }
    }
}

/**
 * Runs [block] with a timeout; an accessory error is returned when the time runs out.
 */
suspend fun <T> withTimeout(timeoutMs: Long, block: () -> T): CommonResult<T, MposError> {
    return kotlinx.coroutines.withTimeoutOrNull(timeoutMs) {
        // Wrapping in Success keeps a null result from block distinct from the null that
        // withTimeoutOrNull returns on timeout.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Default) { CommonResult.Success(block()) }
    } ?: CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_ERROR))
}
