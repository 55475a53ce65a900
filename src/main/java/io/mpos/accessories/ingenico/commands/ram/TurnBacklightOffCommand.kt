/*
 * Singleton command that turns the backlight off through DisplayControlCommand.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.util.b

object TurnBacklightOffCommand : DisplayControlCommand(0x02.b()) {
    override val name = "TurnBacklightOffCommand"
}
