/*
 * Gives six connection-state callbacks default bodies that throw IllegalStateException through
 * error(). Subclasses override only the callbacks their flow expects, so an unexpected connect,
 * disconnect or cancel result stops with an exception instead of passing unnoticed.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.errors.MposError
import io.mpos.provider.listener.AccessoryConnectionStateListener

abstract class AbstractAccessoryConnectionListener : AccessoryConnectionStateListener {

    override fun onAccessoryConnectSuccess(accessory: Accessory) {
        error("Unexpected callback onAccessoryConnectSuccess")
    }

    /**
     * The MposError argument is not put into the thrown message here or in the other failure
     * callbacks; only the callback name is.
     */
    override fun onAccessoryConnectFailure(error: MposError) {
        error("Unexpected callback onAccessoryConnectFailure")
    }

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
