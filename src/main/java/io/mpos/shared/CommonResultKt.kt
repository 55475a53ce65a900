/*
 * Extension functions on CommonResult: the map and flatMap variants transform one side and pass
 * the other side through unchanged, while the getters and callbacks read out whichever side is
 * present. Chaining flatMapSuccess stops at the first Error.
 */
@file:JvmName("CommonResultKt")

package io.mpos.shared

fun <A, A2, E> CommonResult<A, E>.flatMapSuccess(block: (A) -> CommonResult<A2, E>): CommonResult<A2, E> {
    // An Error is returned as the same instance; its success type is Nothing, so it already fits
    // CommonResult<A2, E>.
    return when (this) {
        is CommonResult.Error -> this
        is CommonResult.Success -> block(value)
    }
}

fun <A, E, E2> CommonResult<A, E>.flatMapError(block: (E) -> CommonResult<A, E2>): CommonResult<A, E2> {
    return when (this) {
        is CommonResult.Error -> block(this.error)
        is CommonResult.Success -> this
    }
}

fun <A, A2, E> CommonResult<A, E>.mapSuccess(block: (A) -> A2): CommonResult<A2, E> {
    return when (this) {
        is CommonResult.Error -> this
        is CommonResult.Success -> CommonResult.Success(block(this.value))
    }
}

fun <A, E, E2> CommonResult<A, E>.mapError(block: (E) -> E2): CommonResult<A, E2> {
    return when (this) {
        is CommonResult.Error -> CommonResult.Error(block(this.error))
        is CommonResult.Success -> this
    }
}

fun <A, E> CommonResult<A, E>.errorOrNull(): E? {
    return when (this) {
        is CommonResult.Success -> null
        is CommonResult.Error -> error
    }
}

/**
 * 'Log' a reason to ignore a result. The message is only built, not output.
 */
fun <A, E> CommonResult<A, E>.ignoreResult(reason: String) {
    val doNothingShutUp = "Ignoring $this due to: $reason"
}

/**
 * block returns Nothing, so it must throw or never return when this is an Error; a Success returns
 * normally.
 */
fun <A, E> CommonResult<A, E>.ifError(block: (CommonResult<A, E>) -> Nothing) {
    when (this) {
        is CommonResult.Error -> block(this)
        is CommonResult.Success -> return Unit
    }
}

/**
 * Same contract as ifError, but a Success yields its value, so a caller can unwrap in one
 * expression.
 */
fun <A, E> CommonResult<A, E>.getOrHandleError(block: (CommonResult<A, E>) -> Nothing): A {
    when (this) {
        is CommonResult.Error -> block(this)
        is CommonResult.Success ->
            return value
    }
}

fun <A, E> CommonResult<A, E>.getOrNull(): A? {
    return when (this) {
        is CommonResult.Error -> null
        is CommonResult.Success -> value
    }
}

/**
 * Runs block only for a Success and returns the same result, so it chains with onError.
 */
fun <A, E> CommonResult<A, E>.onSuccess(block: (A) -> Unit): CommonResult<A, E> {
    if (this is CommonResult.Success) {
        block(value)
    }
    return this
}

fun <A, E> CommonResult<A, E>.onError(block: (E) -> Unit): CommonResult<A, E> {
    if (this is CommonResult.Error) {
        block(error)
    }
    return this
}
