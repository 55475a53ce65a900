/*
 * Collects transition rules per source state and builds a GraphWorkflow from them that starts at
 * initialState. whenever and ignoreAllExcept only create rule values. The infix isTriggered and
 * triggers record those rules through the add methods, which rebuild a state's immutable rule map
 * on every addition. build hands over the builder's own mutable map, not a copy, so a rule added
 * after build is also seen by the built workflow.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.GraphWorkflow.StateTransitions
import io.mpos.core.common.obfuscated.GraphWorkflow.TransitionOutcome

/**
 * Rules are added as `whenever(state, event) isTriggered next`, or by passing the rule to addWhenever. Each
 * state holds either only Strict or only Loose rules.
 */
internal class WorkflowBuilder(
    private val name: String,
    private val initialState: TransactionOutcome = TransactionOutcome.Completed
) {
    /**
     * Keyed by source state, and equality of TransactionOutcome decides which rules share an
     * entry.
     */
    private val transitions = mutableMapOf<TransactionOutcome, StateTransitions>()

    fun whenever(workflowState: TransactionOutcome, workflowTransition: Event): TransitionRule.OnTransition =
        TransitionRule.OnTransition(workflowState, workflowTransition)

    /**
     * Loose rules name the events a state reacts to, and advance ignores every other event in that
     * state.
     */
    fun ignoreAllExcept(workflowState: TransactionOutcome, workflowTransition: Event): TransitionRule.IgnoreAllExcept =
        TransitionRule.IgnoreAllExcept(workflowState, workflowTransition)

    /**
     * The receiver's state is the source, and the argument is the target state.
     */
    infix fun TransitionRule.IgnoreAllExcept.isTriggered(workflowState: TransactionOutcome) =
        addIgnoreAllExcept(this, workflowState)

    infix fun TransitionRule.OnTransition.isTriggered(workflowState: TransactionOutcome) =
        addWhenever(this, workflowState)

    infix fun TransitionRule.OnTransition.triggers(workflowGraph: Workflow) =
        addWheneverToWorkflow(this, workflowGraph)

    fun addIgnoreAllExcept(rule: TransitionRule.IgnoreAllExcept, workflowState: TransactionOutcome) {
        val state = rule.workflowState
        val transition = rule.workflowTransition
        // Adding to a state that already holds Strict rules fails, and so does adding an event the
        // state already has. Both raise IllegalStateException.
        val existingTransitions = transitions[state]?.let { stateTransition ->
            if (stateTransition !is StateTransitions.Loose) {
                error("Cannot add `${StateTransitions.Loose::class.java.simpleName}` with other operators")
            }
            check(transition !in stateTransition.transitions) { "Transition $transition is already registered" }
            stateTransition.transitions
        } ?: mapOf()

        // Example: if state A holds Loose {E1 -> B}, then adding A with E2 to C gives Loose {E1 ->
        // B, E2 -> C}, and the new map replaces the old entry.
        val newTransitions = existingTransitions +
            (transition to TransitionOutcome.ToState(workflowState))
        transitions[state] = StateTransitions.Loose(newTransitions)
    }

    fun addWhenever(rule: TransitionRule.OnTransition, workflowState: TransactionOutcome) {
        val state = rule.workflowState
        val transition = rule.workflowTransition
        // Works like addIgnoreAllExcept with the roles swapped: a state that already holds Loose
        // rules, or an event added twice, raises IllegalStateException.
        val existingTransitions = transitions[state]?.let { stateTransition ->
            if (stateTransition !is StateTransitions.Strict) {
                error("Cannot add `${StateTransitions.Strict::class.java.simpleName}` with other operators")
            }
            check(transition !in stateTransition.transitions) { "Transition $transition is already registered" }
            stateTransition.transitions
        } ?: mapOf()
        val newTransitions = existingTransitions + (transition to TransitionOutcome.ToState(workflowState))
        transitions[rule.workflowState] = StateTransitions.Strict(newTransitions)
    }

    fun addWheneverToWorkflow(rule: TransitionRule.OnTransition, workflowGraph: Workflow) {
        val state = rule.workflowState
        val transition = rule.workflowTransition
        val existingTransitions = transitions[state]?.let { stateTransition ->
            if (stateTransition !is StateTransitions.Strict) {
                error("Cannot add `${StateTransitions.Strict::class.java.simpleName}` with other operators")
            }
            check(transition !in stateTransition.transitions) { "Transition $transition is already registered" }
            stateTransition.transitions
        } ?: mapOf()
        // Follows the same rules as addWhenever, but here the event hands control to
        // workflowGraph, which advance starts with Event.StartEvent.
        val newTransitions = existingTransitions + (transition to TransitionOutcome.ToGraph(workflowGraph))
        transitions[rule.workflowState] = StateTransitions.Strict(newTransitions)
    }

    fun build(): Workflow {
        // If no rule was added for the initial state, the first advance fails at once because that
        // state has no entry.
        return GraphWorkflow(initialState, transitions, name)
    }

    sealed class TransitionRule {
        data class OnTransition(
            val workflowState: TransactionOutcome,
            val workflowTransition: Event
        ) : TransitionRule() {
            override fun toString() =
                "Whenever(workflowState=$workflowState, workflowTransition=$workflowTransition)"
        }

        data class IgnoreAllExcept(
            val workflowState: TransactionOutcome,
            val workflowTransition: Event
        ) : TransitionRule()
    }
}
