/*
 * A prompt answer: either aborted, or accepted with a value.
 */
package io.mpos.accessories.components.interaction.callbacks

import io.mpos.shared.CommonResult

sealed class ValueReturn<out T> {
    object Aborted : ValueReturn<Nothing>()

    data class Accepted<T>(val value: T) : ValueReturn<T>()
}

/**
 * On abort, block receives the abort wrapped as a success and must throw or return non-locally.
 */
inline fun <T> ValueReturn<T>.getOrHandleAbort(block: (CommonResult.Success<ValueReturn<T>>) -> Nothing): T {
    return when(this) {
        is ValueReturn.Accepted -> value
        is ValueReturn.Aborted -> block(CommonResult.Success(this))
    }
}
