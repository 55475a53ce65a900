/*
 * Callback for a state change carrying a FallbackReason, and for a reset.
 */
package io.mpos.core.common.obfuscated

internal interface StateListener {
    fun onChange(reason: FallbackReason)
    fun onReset()
}
