package io.mpos.accessories.ingenico.commands.dfs

import io.mpos.accessories.ingenico.commands.interfaces.Command
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.platform.errors.MposError
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.hex
import io.mpos.util.toHexString

abstract class DfsBaseCommand(val dfsSubcommand: Byte)
    : Command<EmptyResponse> {

    /**
     * MaxCommandLength also bounds the block size in WriteDataFileBlockCommand.
     */
    companion object {
        /**
         * Maximum length of a DFS command.
         */
        const val MaxCommandLength = 1025
    }

    /**
     * Frames the command as `FF80ED <length> <dfs_subcommand> <data>`, where `<length>` is two bytes,
     * little endian, and counts the subcommand byte and the data.
     */
    override final fun serialize(): HexString {

        val header = "FF80ED".hex()
        val data = serializeData()


        // The length adds 1 for the subcommand byte, so data of length 2 gives a length of 3.
        return header
            .plus((data.length + 1).toLittleEndianHexString(2))
            .plus(dfsSubcommand.toHexString())
            .plus(data)
    }

    abstract fun serializeData(): HexString

    /**
     * Only the exact status 02000000 succeeds. Any other reply, including an empty one, becomes an
     * ACCESSORY_ERROR.
     */
    override fun parseResponse(responseData: HexString) =
            when (responseData) {
                "02000000".hex() -> { // todo: proper status code name.
                    Result.success(EmptyResponse)
                }
                else -> Result.failure(MposError.Type.ACCESSORY_ERROR, "DFS command failed $responseData")
            }

    /**
     * DFS commands ignore progress messages.
     */
    override fun processProgressMessage(responseData: HexString) {
        /* do nothing */
    }


}
