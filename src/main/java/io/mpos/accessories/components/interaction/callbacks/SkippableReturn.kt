/*
 * Outcome of a step that carries no value: accepted, skipped or aborted.
 */
package io.mpos.accessories.components.interaction.callbacks

sealed class SkippableReturn {
    object Accepted : SkippableReturn()

    object Skipped : SkippableReturn()

    object Aborted : SkippableReturn()
}
