/*
 * Contract for a component that can be started and stopped.
 */
package io.mpos.core.common.obfuscated

internal interface Lifecycle {
    fun start()
    fun stop()
}
