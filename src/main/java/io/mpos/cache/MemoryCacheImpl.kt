/*
 * Keeps the map in a state flow that only one coroutine, launched in the given scope, changes,
 * handling channel actions in arrival order. Suspending methods send an action, and reads await a
 * deferred the loop completes. The deprecated ones read the state directly or launch the send, so
 * they return before their write applies.
 */
package io.mpos.cache

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class MemoryCacheImpl<K, V>(
    private val tag: String,
    private val scope: CoroutineScope,
): MemoryCache<K, V> {
    /**
     * Unbuffered, so each send suspends until the loop takes the action.
     */
    private val actions: Channel<MemoryCacheAction<K, V>> = Channel()
    private val state = MutableStateFlow<Map<K, V>>(emptyMap())


    init {
        // All actions are handled one after another by this single consumer.
        scope.launch {
            for (action in actions) {
                val oldState = state.value

                when (action) {
                    // A missing key completes the deferred with null.
                    is MemoryCacheAction.Get -> action.value.complete(state.value[action.key] as V)
                    is MemoryCacheAction.Put -> state.value = oldState + (action.key to action.value)
                    is MemoryCacheAction.Remove -> state.value = oldState - action.key
                }
            }
        }
    }

    @Deprecated("Use getSafe instead")
    override fun get(key: K): V? {
        // Skips the queue, so a write still pending is not yet seen here.
        return state.value[key]
    }

    override suspend fun getSafe(key: K): V? {
        val value = CompletableDeferred<V>()
        actions.send(MemoryCacheAction.Get(key, value))

        return value.await()
    }

    @Deprecated("Use putSafe instead")
    override fun put(key: K, value: V) {
        // Returns at once; the write applies only when the launched send reaches the loop.
        scope.launch {
            actions.send(MemoryCacheAction.Put(key, value))
        }
    }

    override suspend fun putSafe(key: K, value: V) {
        return actions.send(MemoryCacheAction.Put(key, value))
    }

    @Deprecated("Use removeSafe instead")
    override fun remove(key: K) {
        scope.launch {
            actions.send(MemoryCacheAction.Remove(key))
        }
    }

    override suspend fun removeSafe(key: K) {
        return actions.send(MemoryCacheAction.Remove(key))
    }

    @Deprecated("Use getOrPutSafe instead")
    override fun getOrPut(key: K, block: () -> V): V {
        var value = get(key)
        if (value == null) {
            value = block()
            put(key, value)
        }
        return value as V
    }

    override suspend fun getOrPutSafe(key: K, block: () -> V): V {
        // Lookup and store are separate actions; block runs in the caller, not the loop.
        var value = getSafe(key)

        // A stored null counts as absent, so block runs and its result is stored.
        if (value == null) {
            value = block()
            putSafe(key, value)
        }

        return value as V
    }

    override fun toMap(): Map<K, V> {
        return state.value.toMap()
    }
}
