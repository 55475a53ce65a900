/*
 * Bridges a suspend call that returns CommonResult to a callback listener: the block runs in a
 * coroutine on the given scope, so launchWithListener returns at once and the listener later gets
 * the value or the error.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.util.SuccessFailureListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal object ResultListenerLauncher {

    fun <T : Any> launchWithListener(
        scope: CoroutineScope,
        listener: SuccessFailureListener<T>,
        block: suspend () -> CommonResult<T, MposError>
    ) {
        scope.launch {
            when (val result = block()) {
                is CommonResult.Success -> listener.onSuccess(result.value)
                is CommonResult.Error -> listener.onFailure(result.error)
            }
        }
    }
}
