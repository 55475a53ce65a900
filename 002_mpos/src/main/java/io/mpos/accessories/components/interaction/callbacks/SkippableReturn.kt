/*
 * Three fixed outcomes of a skippable interaction: accepted, aborted or skipped.
 */
package io.mpos.accessories.components.interaction.callbacks

sealed class SkippableReturn {
    object Accepted : SkippableReturn()
    object Aborted : SkippableReturn()
    object Skipped : SkippableReturn()
}
