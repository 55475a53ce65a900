package io.mpos.core.common.obfuscated

internal object MemoryStats {

    private val runtime = Runtime.getRuntime()

    /**
     * Bytes of heap in use: allocated heap minus its free part, as a decimal string.
     */
    fun usedMemory(): String {
        return (runtime.totalMemory() - runtime.freeMemory()).toString()
    }

    fun freeMemory(): String {
        return runtime.freeMemory().toString()
    }
}
