/*
 * Turns a shared flow that replays one value into a StateFlow whose value is the latest emission.
 * Unlike a plain StateFlow, equal repeated values still reach collectors.
 */
package io.mpos.feature

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

@OptIn(ExperimentalCoroutinesApi::class)
internal class FeatureStateFlow<T>(
    initialValue: T
) : MutableSharedFlow<T>, StateFlow<T> {

    private val delegate = MutableSharedFlow<T>(replay = 1, extraBufferCapacity = 0)

    init {
        // With no subscribers yet, tryEmit cannot fail, so the replay slot that value reads is
        // filled.
        tryEmit(initialValue)
    }

    override val value: T
        get() = replayCache[0]

    override suspend fun emit(value: T) {
        delegate.emit(value)
    }

    override fun tryEmit(value: T): Boolean {
        return delegate.tryEmit(value)
    }

    override val subscriptionCount: StateFlow<Int>
        get() = delegate.subscriptionCount

    @ExperimentalCoroutinesApi
    override fun resetReplayCache() {
        // Afterwards replayCache is empty, so reading value throws until the next emission.
        delegate.resetReplayCache()
    }

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        delegate.collect(collector)
    }

    override val replayCache: List<T>
        get() = delegate.replayCache
}
