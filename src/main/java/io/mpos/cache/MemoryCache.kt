/*
 * Key-value cache contract: each read or write comes as a plain deprecated method and a suspending
 * Safe replacement, and toMap returns all entries at once.
 */
package io.mpos.cache

interface MemoryCache<K, V> {
    @Deprecated("Use getSafe instead")
    fun get(key: K): V?
    suspend fun getSafe(key: K): V?

    @Deprecated("Use putSafe instead")
    fun put(key: K, value: V)
    suspend fun putSafe(key: K, value: V)

    @Deprecated("Use removeSafe instead")
    fun remove(key: K)
    suspend fun removeSafe(key: K)

    @Deprecated("Use getOrPutSafe instead")
    fun getOrPut(key: K, block: () -> V): V
    suspend fun getOrPutSafe(key: K, block: () -> V): V

    fun toMap(): Map<K, V>
}
