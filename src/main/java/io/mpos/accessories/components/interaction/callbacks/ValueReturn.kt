/*
 * Value prompt result; with covariant out T, the single Aborted object, typed Nothing, serves
 * every ValueReturn<T>.
 */
package io.mpos.accessories.components.interaction.callbacks

sealed class ValueReturn<out T> {
    object Aborted : ValueReturn<Nothing>()
    data class Accepted<out T>(val value: T) : ValueReturn<T>()
}
