package io.mpos.accessories.ingenico.handlers

import io.mpos.accessories.ingenico.commands.interfaces.Command
import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.accessories.ingenico.ingenicoScope
import io.mpos.platform.errors.MposError
import io.mpos.platform.logging.kLog
import io.mpos.shared.Result
import io.mpos.shared.accessories.AccessoryConnectionState
import io.mpos.shared.comms.CommunicationModule
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toBytes
import io.mpos.util.toHexString
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

// Shared by all handlers: every received data chunk is broadcast to the open subscriptions.
private val broadcastChannel = BroadcastChannel<HexString>(2)

/**
 * The [DefaultCommandResponseHandler] takes a [CommunicationModule]
 * and uses it to send Commands and parse the returned Responses.
 */
class DefaultCommandResponseHandler(private val commModule: CommunicationModule) : Handler {

    private val sender = CommandSender(commModule)
    private var subscription: ReceiveChannel<HexString>? = null

    override suspend fun <R : Response> handleCommand(command: Command<R>): Result<R> {
        if (commModule.connectionState != AccessoryConnectionState.CONNECTED) {
            kLog.debug(
                this::class.java.simpleName,
                "Trying to send Command(${command.name}) to a disconnected accessory."
            )
            return Result.failure(MposError.Type.ACCESSORY_ERROR, "Cannot send commands when module is disconnected")
        }

        val commandData = command.serialize()
        kLog.debug(this::class.java.simpleName, "Command(${command.name}) -> $commandData")
        // Stored so unsubscribe can cancel a pending receive, which surfaces as the cancellation
        // failure below.
        val channel = sender.sendData(commandData).also {
            subscription = it
        }

        return try {
            var responseData: HexString
            // Chunks holding only progress messages are consumed and the wait continues; the first
            // chunk with other data is taken as the whole response.
            do {
                val newData = channel.receive()
                responseData = stripProgressMessages(newData, command)
            } while (responseData.isEmpty() && !channel.isClosedForReceive)

            // Ends this subscription so later chunks are not buffered for it.
            channel.cancel()

            kLog.debug(this::class.java.simpleName, "Response(${command.name}) <- $responseData")

            command.parseResponse(responseData)

        } catch (e: CancellationException) {
            Result.failure(MposError.Type.ACCESSORY_ALREADY_DISCONNECTED, "ResponseHandler has been cancelled")
        } catch (e: RuntimeException) {
            Result.failure(MposError.Type.ACCESSORY_ERROR, "Caught exception: $e")
        }
    }

    fun unsubscribe() {
        kLog.debug(this::class.java.simpleName, "Unsubscribe from broadcast channel.")
        subscription?.cancel()
    }

    private fun isProgressMessage(value: HexString): Boolean {
        // Values shorter than the two-unit split below cannot hold a progress message.
        if (value.length < 2) return false

        return value.startsWith(progressPrefix)
    }

    private fun <R : Response> stripProgressMessages(value: HexString, command: Command<R>): HexString {
        return if (isProgressMessage(value)) {
            val (progressMessage, remainingData) = value.splitFromStart(2)

            kLog.debug(this::class.java.simpleName, "Skipping progress message <- $progressMessage")
            command.processProgressMessage(progressMessage)

            // Recursion handles several progress messages in one chunk; an empty result means the
            // chunk held nothing else.
            stripProgressMessages(remainingData, command)
        } else {
            value
        }
    }

    companion object {
        private val progressPrefix = "C0".hex()
    }

    private class CommandSender(
        private val commModule: CommunicationModule
    ) {

        init {
            // Sending from a coroutine keeps the data callback from blocking while subscriber
            // buffers are full.
            commModule.onDataReceived = { data ->
                ingenicoScope.launch {
                    broadcastChannel.send(data.toHexString())
                }
            }
        }

        /**
         * Sends data and returns a subscription channel for the data received afterwards.
         */
        fun sendData(data: HexString): ReceiveChannel<HexString> {
            // Subscribing before sending ensures a reply arriving immediately is not missed, as a
            // broadcast only reaches subscriptions already open.
            val channel = broadcastChannel.openSubscription()

            commModule.send(data.toBytes())

            return channel
        }
    }

}
