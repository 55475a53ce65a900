package io.mpos.accessories.ingenico.modules

import io.mpos.platform.errors.MposError
import io.mpos.shared.Result

/*
 * The Result steps the modules chain. They are inline, so the lambdas may call the suspending
 * command handler.
 */

/**
 * Maps the value of a successful result; an Error is returned unchanged.
 */
internal inline fun <A, B> Result<A>.map(f: (A) -> B): Result<B> =
        when (this) {
            is Result.Value -> Result.Value(f(value))
            is Result.Error -> this
        }

/**
 * Continues with the next step on success; an Error is returned unchanged and the step never runs.
 */
internal inline fun <A, B> Result<A>.flatMap(f: (A) -> Result<B>): Result<B> =
        when (this) {
            is Result.Value -> f(value)
            is Result.Error -> this
        }

/**
 * Hands the value to success or the error to failure.
 */
internal inline fun <A> Result<A>.handle(success: (A) -> Unit, failure: (MposError) -> Unit) =
        when (this) {
            is Result.Value -> success(value)
            is Result.Error -> failure(error)
        }

/**
 * For results that carry no value: success is called without arguments.
 */
internal inline fun Result<Unit>.handle(success: () -> Unit, failure: (MposError) -> Unit) =
        when (this) {
            is Result.Value -> success()
            is Result.Error -> failure(error)
        }
