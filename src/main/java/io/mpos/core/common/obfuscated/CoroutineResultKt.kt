/*
 * Bridges suspend code that returns a CommonResult to a callback listener by launching it on the
 * receiver scope.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun <T> CoroutineScope.launchWithListener(
    listener: ResultCallback<T>,
    block: suspend () -> CommonResult<T, MposError>
) {
    // Returns at once; the listener fires later, from inside the launched coroutine.
    launch {
        when (val result = block()) {
            is CommonResult.Success -> listener.onSuccess(result.value)
            is CommonResult.Error -> listener.onFailure(result.error)
        }
    }
}
