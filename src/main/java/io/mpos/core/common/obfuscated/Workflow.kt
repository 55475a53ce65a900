/*
 * A named state machine whose advance returns the workflow to use after an event.
 */
package io.mpos.core.common.obfuscated

interface Workflow {
    val name: String
    val currentState: TransactionOutcome
    fun advance(transition: Event): Workflow
}
