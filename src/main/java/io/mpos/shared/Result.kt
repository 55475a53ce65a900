package io.mpos.shared

import io.mpos.platform.errors.MposError
import io.mpos.platform.errors.mposErrorBuilder

/**
 * Only two cases exist, so every `when` below is exhaustive without an else branch.
 */
sealed class Result<out A> {
    data class Value<out A>(val value: A) : Result<A>()
    /**
     * Error is a Result<Nothing>, so an Error can be returned unchanged as any Result<B>, as the
     * map functions do.
     */
    data class Error(val error: MposError) : Result<Nothing>()

    // Combine two results if both of them represent a successful value.
    fun <B : Any, C : Any> and(other: Result<B>, f: (A, B) -> C): Result<C> =
            when (this) {
                is Value -> when (other) {
                    is Value -> Value(f(value, other.value))
                    is Error -> other
                }
                is Error -> this
            }

    // Map the value if 'this' represents a successful result.
    fun <B> mapValue(f: (A) -> B): Result<B> =
            when (this) {
                is Value -> Value(f(value))
                is Error -> this
            }

    // Flat map the value if 'this' represents a successful result.
    fun <B> flatMapValue(f: (A) -> Result<B>): Result<B> =
            when (this) {
                is Value -> f(value)
                is Error -> this
            }

    // Map the error if 'this' represents an unsuccessful result.
    fun mapError(f: (MposError) -> MposError): Result<A> =
            when (this) {
                is Value -> this
                is Error -> Error(f(error))
            }

    // Flat map the error if 'this' represents an unsuccessful result.
    fun flatMapError(f: (MposError) -> Error): Result<A> =
        when (this) {
            is Value -> this
            is Error -> f(error)
        }

    // Execute code if 'this' represents an unsuccessful result.
    fun ifIsError(f: (error: Error) -> Unit): Result<A> {
        if (this is Error) f(this)
        // The same instance is returned, so these calls can be chained; the callback only runs
        // side effects.
        return this
    }

    // Execute code if 'this' represents a successful result.
    fun ifIsValue(f: (value: Value<A>) -> Unit): Result<A> {
        if (this is Value) f(this)
        return this
    }

    // Get the value or null if result is unsuccessful.
    fun unwrapValue(): A? =
            when (this) {
                is Value -> value
                is Error -> null
            }

    companion object {
        /**
         * One shared instance, so success() never allocates a new Value.
         */
        private val unitSuccess = Value(Unit)

        fun failure(error: MposError) =
                Error(error)

        fun failure(type: MposError.Type,  developerInfo: String? = null, additionalInfo: String? = null) =
                failure(mposErrorBuilder.build( type, additionalInfo , developerInfo ))

        fun <A> success(value: A): Result<A> =
                Value(value)

        fun success(): Result<Unit> =
                unitSuccess
    }
}
