/*
 * Keeps a plain mutable map behind a coroutine Mutex so each read, write, removal or snapshot runs
 * alone; the tag only labels the debug lines logged before the lock is taken.
 */
package io.mpos.cache

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class MemoryCacheImpl<K : Any, V : Any>(private val tag: String) : MemoryCache<K, V> {

    private val mutex = Mutex()

    private val cache = mutableMapOf<K, V>()

    override suspend fun getSafe(key: K): V? {
        logd(tag, "getSafe: $key")
        return mutex.withLock {
            cache[key]
        }
    }

    override suspend fun putSafe(key: K, value: V) {
        logd(tag, "putSafe: $value")
        mutex.withLock {
            cache[key] = value
        }
    }

    override suspend fun removeSafe(key: K) {
        logd(tag, "removeSafe: $key")
        mutex.withLock {
            cache.remove(key)
        }
    }

    override suspend fun toMapSafe(): Map<K, V> {
        return mutex.withLock {
            // Returns a copy made under the lock, so callers can iterate it while later puts and
            // removes change the live map.
            cache.toMap()
        }
    }

}
