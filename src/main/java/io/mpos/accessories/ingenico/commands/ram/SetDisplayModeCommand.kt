/*
 * Sends display-control sub-command 0x12 with one byte that picks the text grid, from 00 for four
 * lines by sixteen columns to 02 for eight lines by twenty-one columns.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.hex

class SetDisplayModeCommand(mode: Mode) : DisplayControlCommand(
    b(0x12),
    mode.data
) {

    override val name: String = "SetDisplayModeCommand"

    enum class Mode(val data: HexString) {
        Lines4Columns16(hex("00")),
        Lines8Columns16(hex("01")),
        Lines8Columns21(hex("02"))
    }
}
