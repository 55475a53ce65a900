/*
 * Runs a suspending block and reruns it with a growing retry index while it returns an error the
 * predicate accepts, with no attempt cap.
 */
package io.mpos.shared.util

import io.mpos.shared.CommonResult

internal suspend fun <A, E> retryWhile(
        shouldRepeat: (E) -> Boolean,
        block: suspend (retryIndex: Int) -> CommonResult<A, E>): CommonResult<A, E> {
    var result = block(0)
    var retryIndex = 0
    while (result is CommonResult.Error && shouldRepeat(result.error)) {
        result = block(++retryIndex)
    }
    return result
}
