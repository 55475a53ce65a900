@file:JvmName("RetryWhileKt")

package io.mpos.shared.util

import io.mpos.shared.CommonResult

/**
 * Runs the block with an increasing index until it returns a result that is not an error
 * for which shouldRepeat returns true.
 */
@Suppress("unused")
suspend fun <A, E> retryWhile(
    shouldRepeat: (E) -> Boolean,
    block: suspend (index: Int) -> CommonResult<A, E>
): CommonResult<A, E> {
    var index = 0
    while (true) {
        val result = block(index)
        // There is no attempt limit; looping stops only on success or when shouldRepeat returns
        // false.
        index++
        if (result is CommonResult.Error && shouldRepeat(result.error)) {
            continue
        }
        return result
    }
}
