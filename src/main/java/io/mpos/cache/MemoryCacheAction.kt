/*
 * Messages for a cache's processing loop; Get carries a deferred that the loop completes with the
 * found value.
 */
package io.mpos.cache

import kotlinx.coroutines.CompletableDeferred

sealed class MemoryCacheAction<K, V> {
    data class Get<K, V>(val key: K, val value: CompletableDeferred<V>): MemoryCacheAction<K, V>()
    data class Put<K, V>(val key: K, val value: V): MemoryCacheAction<K, V>()
    data class Remove<K, V>(val key: K): MemoryCacheAction<K, V>()
}
