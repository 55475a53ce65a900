package io.mpos.accessories.vipa.obfuscated

import io.mpos.specs.iso7816.ApduCommand

/**
 * A command for the terminal, built as an APDU when it is sent. toApdu, toApduCommand and
 * buildCommand are the one member under the names the commands use.
 */
interface ApduCommandSource {
    fun toApdu(): ApduCommand {
        return toApduCommand()
    }

    fun toApduCommand(): ApduCommand {
        return buildCommand()
    }

    fun buildCommand(): ApduCommand {
        return toApdu()
    }
}
