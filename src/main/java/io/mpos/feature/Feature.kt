/*
 * Actions go in through send, and state comes out as a StateFlow.
 */
package io.mpos.feature

import kotlinx.coroutines.flow.StateFlow

interface Feature<S, A> {
    fun send(action: A)
    val states: StateFlow<S>
}

val <S, A> Feature<S, A>.currentState: S
    inline get() = states.value
