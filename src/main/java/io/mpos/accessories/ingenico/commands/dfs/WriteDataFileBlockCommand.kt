package io.mpos.accessories.ingenico.commands.dfs

import io.mpos.util.HexString
import io.mpos.util.HexStringBuffer
import io.mpos.util.toByte as subcommandByte
import kotlin.math.min

/**
 * Send a partial or a complete data file to the back-up device.
 *
 * To send big files, they have to be split into multiple blocks when every block has to be sent with this command.
 * Block data is to be located at the data field after the file name in the command.
 *
 */
data class WriteDataFileBlockCommand(private val path: String,
                                     private val totalFileSize: Int,
                                     private val dataBlock: HexString)
    : DfsBaseCommand(5.subcommandByte()) {

    companion object {
        /**
         * The 8 reserved bytes are 4 for the file size, 1 for the path length, 2 for the block
         * length and 1 for the subcommand. A 20-character path allows 997, so the default of 950
         * applies.
         */
        fun commandsFor(path: String, data: HexString, blockSize: Int = 950): Iterable<WriteDataFileBlockCommand> {
            val out = mutableListOf<WriteDataFileBlockCommand>()
            // keep each block within the maximum command length
            val maxBlockSize = min(DfsBaseCommand.MaxCommandLength - 8 - path.length, blockSize)
            val byteBuffer = HexStringBuffer(data)

            // The do-while means empty data still yields one command with an empty block.
            do {
                val block = byteBuffer.nextUpTo(maxBlockSize)
                // Every block carries the whole file's length, not the block's.
                out.add(WriteDataFileBlockCommand(path, data.length, block))
            } while (!byteBuffer.isEmpty())

            return out
        }
    }


    override val name = "WriteDataFileBlockCommand"

    /**
     * The layout is the total size (4 bytes LE), then the path length (1 byte), the ASCII path,
     * the block length (2 bytes LE) and the block.
     */
    override fun serializeData(): HexString {
        // add file size
        val fileSizeHex = totalFileSize.toLittleEndianHexString(4)

        // add file id
        val fileId = path.length.toLittleEndianHexString(1)
                .plus(HexString.fromAscii(path))

        // add block
        val dataBlockHex = dataBlock.length.toLittleEndianHexString(2)
                .plus(dataBlock)

        // assemble
        return fileSizeHex
                .plus(fileId)
                .plus(dataBlockHex)
    }
}
