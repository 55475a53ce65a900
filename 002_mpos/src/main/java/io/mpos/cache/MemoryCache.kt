/*
 * Suspend-based key-value cache contract; memoryCache returns the mutex-guarded in-memory
 * implementation labelled by a log tag.
 */
package io.mpos.cache

fun <K : Any, V : Any> memoryCache(tag: String): MemoryCache<K, V> {
    return MemoryCacheImpl(tag)
}

interface MemoryCache<K : Any, V : Any> {

    suspend fun getSafe(key: K): V?

    suspend fun putSafe(key: K, value: V)

    suspend fun removeSafe(key: K)

    suspend fun toMapSafe(): Map<K, V>

}
