/*
 * Result of keypad PIN entry: either a pinBlock with its ksn, or a cancellation carrying the
 * module's PinCancelReason.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.shared.accessories.modules.AccessoryCardProcessingModule
import io.mpos.util.HexString

sealed class KeypadControlResponse : Response {
    data class Success(val pinBlock: HexString, val ksn: HexString) : KeypadControlResponse()
    data class Cancel(val cancelReason: AccessoryCardProcessingModule.PinCancelReason) : KeypadControlResponse()
}
