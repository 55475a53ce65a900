/*
 * Reports JVM heap usage (total minus free) and free heap, in bytes, as strings.
 */
package io.mpos.core.common.obfuscated

internal object MemoryInfo {

    private val runtime = Runtime.getRuntime()

    fun getUsedMemory(): String {
        return (runtime.totalMemory() - runtime.freeMemory()).toString()
    }

    fun getFreeMemory(): String {
        return runtime.freeMemory().toString()
    }
}
