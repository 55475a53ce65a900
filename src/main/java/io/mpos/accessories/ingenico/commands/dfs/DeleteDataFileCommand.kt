/*
 * Sends the path as ASCII bytes after the DFS header that the base class adds.
 */
package io.mpos.accessories.ingenico.commands.dfs

import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.toByte as subcommandByte

/**
 * DFS subcommand 09: deletes the data file at [path].
 */
data class DeleteDataFileCommand(val path: String)
    : DfsBaseCommand(9.subcommandByte()) {
    override val name = "DeleteDataFileCommand"

    override fun serializeData() = HexString.fromAscii(path)

    /**
     * Overrides the base status check, so any reply, whatever its bytes, yields success.
     */
    override fun parseResponse(responseData: HexString) = Result.success(EmptyResponse)
}
