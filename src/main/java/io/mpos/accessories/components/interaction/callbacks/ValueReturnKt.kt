/*
 * Unwraps an accepted value, or hands an abort to a non-returning block wrapped as a successful
 * result.
 */
package io.mpos.accessories.components.interaction.callbacks

import io.mpos.shared.CommonResult

inline fun <T> ValueReturn<T>.getOrHandleAbort(block: (CommonResult.Success<ValueReturn<T>>) -> Nothing) = when (this) {
    is ValueReturn.Accepted -> value
    is ValueReturn.Aborted -> {
        // Since block returns Nothing, it must throw or return non-locally from the inline caller.
        block(CommonResult.Success<ValueReturn<T>>(this))
    }
}
