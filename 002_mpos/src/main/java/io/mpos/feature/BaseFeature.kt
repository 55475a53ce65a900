/*
 * Provides a base for a feature that holds state. Actions passed to send are queued on a channel
 * and handled one at a time by a single coroutine in scope. Gateway responses are fed back in as
 * actions. Subclasses implement handleAction and publish new states with updateState, which states
 * then exposes.
 */
package io.mpos.feature

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

abstract class BaseFeature<S, A>(
    initialState: S,
    private val scope: CoroutineScope,
    gateways: List<Gateway<*, A>>,
    protected val tag: String
) : Feature<S, A> {

    private val stateFlow = FeatureStateFlow(initialState)
    /**
     * The channel is unbuffered, so each send call launches a coroutine that suspends until the
     * loop takes the action, and send itself returns at once.
     */
    private val actions = Channel<A>()

    init {
        scope.launch {
            for (action in actions) {
                val message = "A: $action"
                handleAction(action)
            }
        }
        gateways.forEach { gateway ->
            gateway.responses().onEach {
                send(it)
            }.launchIn(scope)
        }
    }

    protected abstract suspend fun handleAction(action: A)

    protected suspend fun <T : S> updateState(block: S.() -> T): T {
        val newState = currentState.block()
        stateFlow.emit(newState)
        val message = "S: $newState"
        return newState
    }

    override fun send(action: A) {
        scope.launch {
            actions.send(action)
        }
    }

    override val states: StateFlow<S>
        get() = stateFlow
}
