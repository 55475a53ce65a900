/*
 * Sends display-control sub-command 0x13. Its payload is the startup state byte followed by the
 * maximum brightness byte, both taken from the enums below, and the level defaults to 100 percent.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.util.HexString
import io.mpos.util.b
import io.mpos.util.hex
import io.mpos.util.toHexString

class SetBacklightMode(stateAtStartup: State, maxLevel: MaxLevel = MaxLevel.Percent100) :
        DisplayControlCommand(
                b(0x13),
                stateAtStartup.data + maxLevel.data
        ) {

    override val name: String = "SetBacklightMode"

    enum class State(val data: HexString) {
        On(hex("01")),
        Off(hex("00"))
    }

    enum class MaxLevel(val data: HexString) {
        /**
         * Each level is the raw percentage stored as one byte, so Percent75 is sent as 0x4B.
         */
        Percent50(byteArrayOf(50).toHexString()),
        Percent75(byteArrayOf(75).toHexString()),
        Percent100(byteArrayOf(100).toHexString())
    }

}
