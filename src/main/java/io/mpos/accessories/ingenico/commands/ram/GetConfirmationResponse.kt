/*
 * Maps a raw reply byte to one of two confirmation outcomes, Confirm or Clear; from returns null
 * for any byte that matches neither.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.commands.interfaces.Response

sealed class GetConfirmationResponse private constructor(val dataByte: Byte) : Response {
    object Confirm : GetConfirmationResponse(0x0D)
    object Clear : GetConfirmationResponse(0x7F)

    companion object {
        fun from(dataByte: Byte): GetConfirmationResponse? {
            return listOf(Confirm, Clear).firstOrNull { it.dataByte == dataByte }
        }
    }
}
