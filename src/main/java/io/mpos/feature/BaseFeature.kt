package io.mpos.feature

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Generic base class for stores that provides core functionality for achieving a unidirectional data flow.
 *
 * States can be accessed via [states].
 * New actions can be sent into the store asynchronously using: [send]
 */
internal abstract class BaseFeature<S : Any, A : Any>(initialState: S, private val scope: CoroutineScope, gateways : List<Gateway<*, out A>>, protected val tag: String) : Feature<S,A> {

    private val stateFlow = FeatureStateFlow(initialState)

    /**
     * Default capacity is rendezvous, so each send suspends until the loop below takes the action.
     */
    private val actions = Channel<A>()

    init {
        // A single consumer loop handles actions one at a time in receive order; a slow
        // handleAction delays all later ones.
        scope.launch {
            for (action in actions) {
                handleAction(action)
            }
        }

        // Gateway responses re-enter through send, so they are queued like any other action.
        gateways.forEach {
            it.responses().consumeAsFlow().onEach(::send).launchIn(scope)
        }
    }

    /**
     * Asynchronously sends a new action to the store.
     * Actions will be handled sequentially, which means once [send] is called, the action will processed already before
     * future (or pending calls) to [send].
     */
    override fun send(action : A) {
        // Returns without waiting for the action to be handled.
        scope.launch {
            actions.send(action)
        }
    }

    /**
     * Implement [handleAction] in order to handle actions sent to the store and update the states accordingly.
     */
    protected abstract suspend fun handleAction(action: A)

    /**
     * States of the store as a [StateFlow].
     */
    override val states: StateFlow<S>
        get() = stateFlow

    /**
     * Updates the current state by invoking the given lambda with the current state which will return a new state.
     */
    protected suspend fun <T:S> updateState(block: (S) -> T): T {
        // The new state is returned so callers can use it without reading states again.
        val value = block(currentState)
        stateFlow.emit(value)
        return value
    }
}
