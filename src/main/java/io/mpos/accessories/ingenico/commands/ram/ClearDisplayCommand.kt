/*
 * Clears the screen by handing its control byte to DisplayControlCommand.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.util.toByte

object ClearDisplayCommand : DisplayControlCommand(0x04.toByte()) {
    override val name: String = "ClearDisplayCommand"
}
