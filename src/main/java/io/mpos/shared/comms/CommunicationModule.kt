package io.mpos.shared.comms

import io.mpos.platform.errors.MposError
import io.mpos.shared.accessories.AccessoryConnectionState

/**
 * Interface to forward communication-related tasks to platform-related code (i.e. Bluetooth).
 *
 */
interface CommunicationModule {

    /**
     * connect and disconnect default both callbacks to no-ops, so their outcome may go unobserved;
     * this value can be checked instead.
     */
    val connectionState: AccessoryConnectionState

    /**
     * Communication callbacks to be used by the platform to transport
     * communication-related data to shared code
     */
    var onDataReceived: (data: ByteArray) -> Unit
    /**
     * Handlers get the previous state alongside the new one, so they can act on particular
     * transitions.
     */
    var onConnectionStateChanged: (old: AccessoryConnectionState, new: AccessoryConnectionState) -> Unit

    /**
     * Sends data asynchronously using the underlying communication module
     *
     * @param data A [ByteArray] to send to accessory
     */
    fun send(data: ByteArray)

    /**
     * Connects to accessory using the underlying communication module
     *
     * @param success Called if connection was successful
     * @param failure Called with the error that prevented connection
     */
    fun connect(
        success: () -> Unit = {},
        failure: (MposError) -> Unit = {}
    )

    /**
     * Disconnects from accessory using the underlying communication module
     *
     */
    fun disconnect(
        success: () -> Unit = {},
        failure: (MposError) -> Unit = {}
    )
}
