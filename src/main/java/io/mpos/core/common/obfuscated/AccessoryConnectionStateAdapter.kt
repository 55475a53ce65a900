/*
 * Gives connection listeners a base where each of the six AccessoryConnectionStateListener
 * callbacks calls error() and so throws IllegalStateException. An anonymous subclass overrides
 * only the callbacks its operation expects, and any other callback that arrives while it is
 * registered throws on the thread that delivers it.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.errors.MposError
import io.mpos.provider.listener.AccessoryConnectionStateListener

/**
 * An adapter to [AccessoryConnectionStateListener] that throws on every callback a subclass does not override.
 */
internal abstract class AccessoryConnectionStateAdapter : AccessoryConnectionStateListener {
    override fun onAccessoryConnectSuccess(accessory: Accessory) {
        error("Unexpected callback onAccessoryConnectSuccess")
    }

    override fun onAccessoryConnectFailure(error: MposError) {
        error("Unexpected callback onAccessoryConnectFailure")
    }

    /**
     * Disconnect and cancel callbacks receive a nullable accessory, unlike a connect success, so
     * overrides must handle null.
     */
    override fun onAccessoryDisconnectSuccess(accessory: Accessory?) {
        error("Unexpected callback onAccessoryDisconnectSuccess")
    }

    override fun onAccessoryDisconnectFailure(accessory: Accessory?, error: MposError) {
        error("Unexpected callback onAccessoryDisconnectFailure")
    }

    override fun onAccessoryCancelConnectSuccess(accessory: Accessory?) {
        error("Unexpected callback onAccessoryCancelConnectSuccess")
    }

    override fun onAccessoryCancelConnectFailure(accessory: Accessory?, error: MposError) {
        error("Unexpected callback onAccessoryCancelConnectFailure")
    }
}
