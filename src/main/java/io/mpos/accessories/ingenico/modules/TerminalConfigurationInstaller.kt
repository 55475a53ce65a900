/*
 * Installs the terminal configuration by collecting commands into a list and then passing the
 * whole list to the handler. The version hooks read and copy the terminal configuration version in
 * TerminalVariables. The config and capkeys entries become commands. The current feature TLV
 * variables are fetched so that only the start-transaction supplemental TLV is replaced before
 * they are written back.
 */
package io.mpos.accessories.ingenico.modules

import io.mpos.accessories.ingenico.commands.interfaces.Command
import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.accessories.ingenico.commands.ram.DisplayStyledTextCommand
import io.mpos.accessories.ingenico.commands.ram.GetFeaturesTlvCommand
import io.mpos.accessories.ingenico.commands.ram.GetFeaturesTlvResponse
import io.mpos.accessories.ingenico.commands.ram.SetFeaturesTlvCommand
import io.mpos.accessories.ingenico.commands.ram.TerminalVariables
import io.mpos.accessories.ingenico.configurations.dto.TerminalConfigurationDto
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.toHexString
import kotlinx.serialization.KSerializer

object TerminalConfigurationInstaller : ConfigurationInstaller<TerminalConfigurationDto>() {

    override fun getVersion(variables: TerminalVariables): HexString = variables.terminalConfigurationVersion

    override fun copyVersion(variables: TerminalVariables, version: HexString): TerminalVariables =
        variables.copy(terminalConfigurationVersion = version)

    override fun deserializer(): KSerializer<TerminalConfigurationDto> = TerminalConfigurationDto.serializer()

    override suspend fun install(handler: Handler, configuration: TerminalConfigurationDto): Result<Unit> {
        val commands = buildList<Command<Response>> {
            val description = "Updating configuration"

            add(DisplayStyledTextCommand.display("Terminal Setup", description))
            addAll(configuration.config.toCommands())
            addAll(configuration.capkeys.toCommands())

            // This query is sent at once while the list is built, so it reaches the terminal
            // before the display and config commands, which are only sent at the end.
            val featuresResult = handler.handleCommand(GetFeaturesTlvCommand)
            if (featuresResult is Result.Error) {
                // Returning here leaves install, so none of the listed commands are sent.
                return featuresResult
            }

            val current = (featuresResult.unwrapValue()!! as GetFeaturesTlvResponse).variables.copy(
                startTransactionSupplementalTlv = configuration.startTransactionSupplemental.toHexString()
            )

            add(SetFeaturesTlvCommand(current))
        }

        return handler.handleCommands(commands)
    }
}
