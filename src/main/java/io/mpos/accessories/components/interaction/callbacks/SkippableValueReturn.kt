/*
 * Skippable outcome whose acceptance carries a value; Skip and Abort are not data classes, so they
 * compare by identity.
 */
package io.mpos.accessories.components.interaction.callbacks

sealed class SkippableValueReturn<T> {
    data class Accept<T>(val value: T) : SkippableValueReturn<T>()

    class Skip<T> : SkippableValueReturn<T>()

    class Abort<T> : SkippableValueReturn<T>()
}
