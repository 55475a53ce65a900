/*
 * Singleton command that turns the backlight on through DisplayControlCommand.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.util.b

object TurnBacklightOnCommand : DisplayControlCommand(0x03.b()) {
    override val name = "TurnBacklightOnCommand"
}
