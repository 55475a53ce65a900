/*
 * Bridges the library's communication interface onto the SDK communication module. send logs the
 * outgoing bytes, writes them to the module and then notifies the plugin listeners. Incoming data
 * and state changes arrive through the CommunicationDelegate callbacks and are passed on to the
 * onDataReceived and onConnectionStateChanged hooks. connect registers this adapter as the
 * module's delegate, so those callbacks reach it only after connect. Connection states and errors
 * are translated between the SDK's and the library's types by name.
 */
package io.mpos.ingenico.wrappers.accessories

import io.mpos.accessories.Accessory
import io.mpos.errors.MposError
import io.mpos.shared.accessories.AccessoryCommunicationPlugins
import io.mpos.shared.accessories.AccessoryConnectionState
import io.mpos.shared.accessories.debug.AccessoryDataLogger
import io.mpos.shared.communicationmodules.CommunicationDelegate
import io.mpos.shared.communicationmodules.CommunicationModule
import io.mpos.shared.communicationmodules.SuccessFailureListener
import io.mpos.shared.errors.DefaultMposError

/**
 * Lets the Ingenico library talk through the SDK's communication module. The adapter is the
 * module's delegate, so incoming data and connection state changes go to the library instead of
 * the wrapping accessory; the communication plugins still hear of every chunk sent and received
 * for that accessory.
 */
internal class CommunicationModuleAdapter(
    private val accessory: Accessory,
    private val communicationModule: CommunicationModule
) : io.mpos.shared.comms.CommunicationModule, CommunicationDelegate {

    override val connectionState: AccessoryConnectionState
        get() = communicationModule.connectionState.toShared()

    /**
     * The defaults do nothing, so data that arrives before the library assigns a hook is dropped.
     */
    override var onDataReceived: (data: ByteArray) -> Unit = {}

    override var onConnectionStateChanged: (old: AccessoryConnectionState, new: AccessoryConnectionState) -> Unit = { _, _ -> }

    /**
     * The module reports only the new state, so the previous one is kept here to supply the old
     * value; it starts as UNKNOWN.
     */
    private var lastState = AccessoryConnectionState.UNKNOWN

    override fun send(data: ByteArray) {
        AccessoryDataLogger.logOutgoingData(data, accessory.family)
        communicationModule.sendData(data)
        AccessoryCommunicationPlugins.getListeners().forEach { it.onCommandSent(accessory, data) }
    }

    override fun connect(success: () -> Unit, failure: (io.mpos.platform.errors.MposError) -> Unit) {
        communicationModule.connect(this, listener(success, failure))
    }

    override fun disconnect(success: () -> Unit, failure: (io.mpos.platform.errors.MposError) -> Unit) {
        communicationModule.disconnect(listener(success, failure))
    }

    override fun onIncomingData(data: ByteArray?) {
        AccessoryDataLogger.onIncomingData(data)
        // The logger is called before this check, so null and empty chunks still reach it, but
        // neither the plugins nor the library see them.
        if (data == null || data.isEmpty()) return
        AccessoryCommunicationPlugins.getListeners().forEach { it.onResponseReceived(accessory, data) }
        onDataReceived(data)
    }

    override fun connectionStateChanged(newState: io.mpos.accessories.AccessoryConnectionState) {
        val old = lastState
        lastState = newState.toShared()
        onConnectionStateChanged(old, lastState)
    }

    /**
     * Turns a pair of lambdas into the module's listener; extraInfo is ignored and the SDK error
     * is converted to the library's type.
     */
    private fun listener(success: () -> Unit, failure: (io.mpos.platform.errors.MposError) -> Unit) =
        object : SuccessFailureListener {
            override fun onSuccess(extraInfo: Any?) = success()
            override fun onFailure(error: MposError) = failure(error.toPlatform())
        }
}

/**
 * Matches by enum name; a null state or a name the SDK enum lacks yields UNKNOWN.
 */
private fun io.mpos.accessories.AccessoryConnectionState?.toShared(): AccessoryConnectionState =
    AccessoryConnectionState.values().firstOrNull { it.name == this?.name } ?: AccessoryConnectionState.UNKNOWN

/**
 * The library's error for an error of the SDK: the type is carried over by name.
 */
private fun MposError.toPlatform(): io.mpos.platform.errors.MposError =
    io.mpos.platform.errors.mposErrorBuilder.build(
        io.mpos.platform.errors.MposError.Type.values().firstOrNull { it.name == errorType?.name }
            ?: io.mpos.platform.errors.MposError.Type.UNKNOWN,
        info,
        developerInfo
    )
