/*
 * Outcome of a skippable value prompt; only Accept carries a value of type T.
 */
package io.mpos.accessories.components.interaction.callbacks

sealed class SkippableValueReturn<T> {
    data class Accept<T>(val value: T) : SkippableValueReturn<T>()
    class Abort<T> : SkippableValueReturn<T>()
    class Skip<T> : SkippableValueReturn<T>()
}
