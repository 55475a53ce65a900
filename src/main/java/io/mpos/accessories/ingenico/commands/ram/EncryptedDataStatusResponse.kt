/*
 * Holds the key serial number with extension, as parsed by EncryptedDataStatusCommand.
 */
package io.mpos.accessories.ingenico.commands.ram

import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.util.HexString

data class EncryptedDataStatusResponse(
        val ksnWithExtension: HexString
) : Response
