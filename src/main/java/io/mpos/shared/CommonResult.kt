/*
 * A result that holds either a success value or an error.
 */
package io.mpos.shared

sealed class CommonResult<out A, out E> {

    data class Success<out A>(val value: A) : CommonResult<A, Nothing>()

    data class Error<out E>(
        val error: E,
    ) : CommonResult<Nothing, E>()
}
