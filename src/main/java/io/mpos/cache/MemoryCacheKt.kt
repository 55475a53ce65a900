/*
 * Creates a cache whose loop runs in the given scope.
 */
@file:JvmName("MemoryCacheKt")

package io.mpos.cache

import kotlinx.coroutines.CoroutineScope

fun <K, V> memoryCache(name: String, scope: CoroutineScope): MemoryCache<K, V> {
    return MemoryCacheImpl(name, scope)
}
