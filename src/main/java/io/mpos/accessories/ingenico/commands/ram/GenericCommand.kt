/*
 * Sends caller-supplied bytes unchanged as a command and ignores the content of any successful
 * reply. Every success becomes EmptyResponse, and every error status becomes an accessory error.
 * Two instances with equal data are equal because it is a data class.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.ResponseCode
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.shared.Result
import io.mpos.util.HexString

data class GenericCommand(val data: HexString) : RamBaseCommand<EmptyResponse>() {

    private val commandName = "GenericCommand"

    override val name: String get() = commandName

    /**
     * No APDU framing is added, so the data must already be a complete command.
     */
    override fun serialize(): HexString {
        return data
    }

    override fun handleSuccessfulResponse(responseData: HexString): Result<EmptyResponse> {
        return Result.success(EmptyResponse)
    }

    override fun handleErrorResponse(responseData: HexString, sw1sw2: ResponseCode): Result<EmptyResponse> {
        return createAccessoryError(responseData, sw1sw2)
    }
}
