/*
 * A command serializes to hex, parses its final reply into a typed Result and handles progress
 * messages.
 */
package io.mpos.accessories.ingenico.commands.interfaces

import io.mpos.shared.Result
import io.mpos.util.HexString

interface Command<out R: Response> {
    val name: String

    fun serialize(): HexString
    fun parseResponse(responseData: HexString): Result<R>
    fun processProgressMessage(responseData: HexString)
}
