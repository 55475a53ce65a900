package io.mpos.feature

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * [StateFlow] that wraps [MutableSharedFlow] and offers the ability to get its current value non-suspending.
 *
 * This is for internal use because it allows getting the value from a non-suspending function (e.g. in a "when"
 * that processes actions and chooses a transition function accordingly).
 */
internal class FeatureStateFlow<T>(initialValue: T) :
    MutableSharedFlow<T> by MutableSharedFlow(replay = 1),
    StateFlow<T> {

    override val value: T
        get() {
            // With replay 1 and the emit in init, the replay cache always holds the latest value
            // at index 0.
            return replayCache[0]
        }

    init {
        @Suppress("EXPERIMENTAL_API_USAGE")
        tryEmit(initialValue)
    }
}
