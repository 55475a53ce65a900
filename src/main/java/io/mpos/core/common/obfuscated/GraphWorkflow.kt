/*
 * Runs a state machine over TransactionOutcome states, driven by Event values. Each state maps to
 * Strict or Loose rules. advance looks up the current state's rules, finds the event's outcome and
 * returns a new workflow instead of changing this one. An outcome either moves to another state in
 * the same graph or hands control to a nested Workflow, which is started with Event.StartEvent.
 */
package io.mpos.core.common.obfuscated

internal class GraphWorkflow
internal constructor(
    override val currentState: TransactionOutcome,
    private val transitionGraph: Map<TransactionOutcome, StateTransitions>,
    override val name: String
) : Workflow {

    sealed class TransitionOutcome {
        class ToState(val stateOut: TransactionOutcome) : TransitionOutcome()
        class ToGraph(val graphOut: Workflow) : TransitionOutcome()
    }

    // Strict and Loose hold the same kind of event map and differ only in how advance treats an
    // event that is missing from it.
    sealed class StateTransitions {
        abstract val transitions: Map<Event, TransitionOutcome>

        data class Strict(override val transitions: Map<Event, TransitionOutcome>) : StateTransitions()

        data class Loose(override val transitions: Map<Event, TransitionOutcome>) : StateTransitions()
    }

    override fun advance(transition: Event): Workflow {
        val currentStateName = currentState::class.java.simpleName
        val workflowTransitionName = transition::class.java.simpleName

        // A state with no rules raises IllegalStateException, even when a valid transition led to
        // it.
        val transitionOutcome = transitionGraph[currentState]
            ?: error("[$name] $currentStateName does not exist in ${transitionGraph.formatStates()}")

        // Strict states reject unknown transitions, loose states ignore them
        val operator = when (transitionOutcome) {
            is StateTransitions.Strict -> {
                transitionOutcome.transitions[transition]
                    ?: error(
                        "[$name] $currentStateName -> $workflowTransitionName does not exist, " +
                            "possible transitions are: ${transitionOutcome.transitions.formatTransitions()}"
                    )
            }
            is StateTransitions.Loose -> {
                // An unknown event in a Loose state returns this same instance, so the state stays
                // as it was.
                transitionOutcome.transitions[transition]
                    ?: return this
            }
        }

        // advance state
        return when (operator) {
            is TransitionOutcome.ToState -> {
                val transitionDescription =
                    "[$name] $currentStateName -> $workflowTransitionName -> ${operator.stateOut::class.java.simpleName}"
                // The new workflow shares this graph and name, and this instance keeps its old
                // state, so callers must go on with the returned value.
                GraphWorkflow(operator.stateOut, transitionGraph, name)
            }
            is TransitionOutcome.ToGraph -> {
                val transitionDescription =
                    "[$name] $currentStateName -> $workflowTransitionName -> [${operator.graphOut.name}]"
                // The nested workflow is advanced once with StartEvent, and that result is
                // returned to the caller in place of this graph.
                operator.graphOut.advance(Event.StartEvent)
            }
        }
    }
}

/**
 * Lists the states that have rules, by simple class name, for the error raised on an unknown state.
 */
private fun Map<TransactionOutcome, GraphWorkflow.StateTransitions>.formatStates(): String =
    keys.joinToString(prefix = "[", postfix = "]") { it::class.java.simpleName }

/**
 * Lists each event with its target state or graph, in the form used by advance's descriptions.
 */
private fun Map<Event, GraphWorkflow.TransitionOutcome>.formatTransitions(): String =
    entries.joinToString(prefix = "[", postfix = "]") { (event, outcome) ->
        val target = when (outcome) {
            is GraphWorkflow.TransitionOutcome.ToState -> outcome.stateOut::class.java.simpleName
            is GraphWorkflow.TransitionOutcome.ToGraph -> "[${outcome.graphOut.name}]"
        }
        "${event::class.java.simpleName} -> $target"
    }
