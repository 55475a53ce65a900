/*
 * Installs resource images on the terminal by building a lazy sequence of commands and passing it
 * to the handler in a single call. The version hooks read and copy the resources version held in
 * TerminalVariables. The sequence first shows a setup message. For each image it deletes the old
 * data file and writes the decoded image block by block. It ends by adding all data files.
 */
package io.mpos.accessories.ingenico.modules

import io.mpos.accessories.ingenico.commands.dfs.AddAllDataFilesCommand
import io.mpos.accessories.ingenico.commands.dfs.DeleteDataFileCommand
import io.mpos.accessories.ingenico.commands.dfs.WriteDataFileBlockCommand
import io.mpos.accessories.ingenico.commands.interfaces.Command
import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.accessories.ingenico.commands.ram.DisplayStyledTextCommand
import io.mpos.accessories.ingenico.commands.ram.TerminalVariables
import io.mpos.accessories.ingenico.configurations.dto.ResourcesDto
import io.mpos.accessories.ingenico.modules.image.Image
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.decodeBase64
import io.mpos.util.toHexString
import kotlinx.serialization.KSerializer
import kotlin.sequences.sequence

object ResourcesInstaller : ConfigurationInstaller<ResourcesDto>() {

    override fun getVersion(variables: TerminalVariables): HexString = variables.resourcesVersion

    override fun copyVersion(variables: TerminalVariables, version: HexString): TerminalVariables =
        variables.copy(resourcesVersion = version)

    override fun deserializer(): KSerializer<ResourcesDto> = ResourcesDto.serializer()

    override suspend fun install(handler: Handler, configuration: ResourcesDto): Result<Unit> {
        // The sequence is lazy, so images are decoded only as handleCommands pulls commands from
        // it.
        val commands = sequence<Command<Response>> {
            val description = "Adding resources"
            yield(DisplayStyledTextCommand.display("Terminal Setup", description))

            val images = listOf(
                configuration.accessoryIdleLogo,
                configuration.receiptLogo
            )

            for (image in images) {
                // Logo data is written to the terminal in blocks of 950 bytes
                val decoded = image.data.decodeBase64()
                // A logo that decodes to 2000 bytes gives three hex-encoded blocks of 950, 950 and
                // 100 bytes.
                val img = Image(image.path, decoded.count()) { decoded.chunked(950).map { it.toHexString() } }
                // The old file is deleted before its blocks are written.
                yield(DeleteDataFileCommand(img.dfsPath))
                yieldAll(img.dataProvider().map {
                    WriteDataFileBlockCommand(img.dfsPath, img.totalFileLength, it)
                })
            }
            // Sent once, after both images have been written.
            yield(AddAllDataFilesCommand())
        }

        return handler.handleCommands(commands)
    }
}
