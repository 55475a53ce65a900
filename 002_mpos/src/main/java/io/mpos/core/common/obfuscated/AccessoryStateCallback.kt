/*
 * Suspending callback reporting an accessory id's connected or disconnected state.
 */
package io.mpos.core.common.obfuscated

interface AccessoryStateCallback {
    suspend fun onStateChanged(accessoryId: String, connected: Boolean)
}
