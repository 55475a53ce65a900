package io.mpos.accessories.ingenico.commands.dfs

import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.toByte as subcommandByte

/**
 * DFS subcommand 06: adds all data files. The command carries no data of its own.
 */
class AddAllDataFilesCommand
    : DfsBaseCommand(6.subcommandByte()) {
    override val name = "AddAllDataFilesCommand"

    // No payload, so the length field counts only the subcommand byte and equals 1.
    override fun serializeData() = HexString.fromAscii("")

    // Overrides the base check: any response, even an error status, is reported as success.
    override fun parseResponse(responseData: HexString) = Result.success(EmptyResponse)
}
