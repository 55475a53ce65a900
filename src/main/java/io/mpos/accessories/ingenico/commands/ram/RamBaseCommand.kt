/*
 * Turns a raw terminal reply into a typed Result for the ram commands. parseResponse splits off
 * the trailing status word, then passes the payload to the subclass's success or error handler,
 * depending on whether the status equals IngenicoResponseCode.successful. Subclasses supply
 * serialize, name and both handlers, and build failures through createAccessoryError, so every
 * error message is tagged with the command name.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.IngenicoResponseCode
import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.Command
import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.platform.errors.MposError
import io.mpos.platform.logging.kLog
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.toAsciiString

abstract class RamBaseCommand<R : Response> : Command<R> {
    /**
     * Any status other than the successful code takes the error branch, even when a payload is
     * present; both handlers receive the payload without the status bytes.
     */
    override fun parseResponse(responseData: HexString): Result<R> {
        val split = ResponseSplit(responseData)

        return if (!split.isError()) {
            handleSuccessfulResponse(split.data)
        } else {
            // Only the error path is logged, showing the payload both as hex and as ASCII.
            kLog.debug(TAG, "Response: \"${split.data}\", as ASCII: \"${split.data.toAsciiString()}\"")
            handleErrorResponse(split.data, split.sw1sw2)
        }
    }

    override fun processProgressMessage(responseData: HexString) {
        // Do nothing
    }

    abstract fun handleSuccessfulResponse(responseData: HexString): Result<R>
    abstract fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<R>

    fun createAccessoryError(responseData: HexString, sw1sw2: ResponseCode): Result<R> {
        return createAccessoryError("Terminal Error: '${responseData.toAsciiString()}'", responseData, sw1sw2)
    }

    /**
     * Produces messages such as "[ReadVersionCommand] Terminal Error: '…' (payload:status)"; when
     * it is called without sw1sw2, the status part prints as null.
     */
    fun createAccessoryError(info: String, responseData: HexString = HexString.empty, sw1sw2: ResponseCode? = null): Result.Error {
        return Result.failure(MposError.Type.ACCESSORY_ERROR, "[$name] $info ($responseData:$sw1sw2)")
    }

    // Splits the trailing two status bytes (SW1 SW2) off the response payload
    private class ResponseSplit(responseData: HexString) {
        val data: HexString
        val sw1sw2: ResponseCode

        init {
            val (d, s) = responseData.splitFromEnd(2)
            data = d
            sw1sw2 = IngenicoResponseCode.sw(s)
        }

        fun isError(): Boolean {
            return sw1sw2 != IngenicoResponseCode.successful
        }

        override fun toString(): String {
            return "$data:$sw1sw2"
        }
    }

    companion object {
        private const val TAG = "RamBaseCommand"
    }
}
