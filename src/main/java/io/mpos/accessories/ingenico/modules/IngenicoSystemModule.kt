/*
 * Connects an Ingenico terminal to the shared accessory system module by sending commands through
 * the injected Handler and passing each reply on as a Result. getInformation chains a version read
 * and a capabilities read into one AccessoryInfo. initialize stops any running transaction, shows
 * a connecting prompt, then runs terminal setup. setConfiguration installs each file whose version
 * differs from the one the terminal reports. Each callback overload launches its suspend
 * counterpart on ingenicoScope and routes the Result to success or failure.
 */
package io.mpos.accessories.ingenico.modules

import io.mpos.accessories.ingenico.commands.interfaces.Command
import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.accessories.ingenico.commands.ram.DisplayStyledTextCommand
import io.mpos.accessories.ingenico.commands.ram.GetFeaturesTlvCommand
import io.mpos.accessories.ingenico.commands.ram.GetFeaturesTlvResponse
import io.mpos.accessories.ingenico.commands.ram.ReadCapabilitiesCommand
import io.mpos.accessories.ingenico.commands.ram.ReadCapabilitiesResponse
import io.mpos.accessories.ingenico.commands.ram.ReadVersionCommand
import io.mpos.accessories.ingenico.commands.ram.ReadVersionResponse
import io.mpos.accessories.ingenico.commands.ram.StopTransactionCommand
import io.mpos.accessories.ingenico.commands.ram.TerminalVariables
import io.mpos.accessories.ingenico.configurations.TerminalConfiguration
import io.mpos.accessories.ingenico.ingenicoScope
import io.mpos.platform.errors.MposError
import io.mpos.platform.string.LocalizationPrompt
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.Result
import io.mpos.shared.accessories.AccessoryFamily
import io.mpos.shared.accessories.ConfigurationFile
import io.mpos.shared.accessories.accessoryDetailsBuilder
import io.mpos.shared.accessories.modules.AccessorySystemModule
import io.mpos.shared.core.accessoryFamily
import io.mpos.util.isNullOrEmpty
import io.mpos.util.toHexString
import kotlinx.coroutines.launch

class IngenicoSystemModule(
        private val commandResponseHandler: Handler,
        private val locale: SdkLocale
) : AccessorySystemModule {

    /**
     * Starts empty and is replaced only by the callback setConfiguration, with the features read
     * after all files installed; the suspend setConfiguration leaves it unchanged.
     */
    var configurationVersions: TerminalVariables = GetFeaturesTlvCommand.emptyTerminalVariables

    fun getInformation(success: (AccessorySystemModule.AccessoryInfo) -> Unit, failure: (MposError) -> Unit) {
        ingenicoScope.launch {
            getInformation().handle(success, failure)
        }
    }

    /**
     * Capabilities are read only after the version read succeeds, and an error from either read
     * becomes the result. When hwVersion is null or maps to no family, the family falls back to
     * Link2500.
     */
    override suspend fun getInformation() = readVersion().flatMap { version ->
        readCapabilities().map { response ->
            AccessorySystemModule.AccessoryInfo(
                            accessoryDetailsBuilder.build(response.serialNumber, version.osVersion, version.softwareVersion),
                            version.hwVersion?.accessoryFamily()
                                    ?: AccessoryFamily.Ingenico(AccessoryFamily.Ingenico.Type.Link2500)
                    )
        }
    }

    private suspend fun readVersion() =
            commandResponseHandler.handleCommand(ReadVersionCommand())

    private suspend fun readCapabilities() =
            commandResponseHandler.handleCommand(ReadCapabilitiesCommand())


    fun initialize(success: () -> Unit, failure: (MposError) -> Unit) {
        ingenicoScope.launch {
            initialize().handle(success, failure)
        }
    }

    override suspend fun initialize(): Result<Unit> {
        // The stop result is not checked, so initialization continues whether or not a transaction
        // was running.
        commandResponseHandler.handleCommands(StopTransactionCommand)
        val displayCommand = DisplayStyledTextCommand.display(locale, LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING)
        val result = commandResponseHandler.handleCommand(displayCommand)
        // A failed connecting prompt ends initialization before TerminalConfiguration is created,
        // so terminal setup never runs.
        if (result is Result.Error) return result
        val terminalConfiguration = TerminalConfiguration(commandResponseHandler)
        terminalConfiguration.initializeTerminal(locale)
        return Result.success()
    }

    fun setConfiguration(files: List<ConfigurationFile>, success: () -> Unit, failure: (MposError) -> Unit) {
        ingenicoScope.launch {
            setConfiguration(files).handle({
                // Features are re-read after installation so configurationVersions holds the
                // versions the installers just wrote; if this read fails, failure is reported even
                // though the files were installed.
                commandResponseHandler.handleCommand(GetFeaturesTlvCommand).handle({ response ->
                    configurationVersions = response.variables
                    success()
                }, failure)
            }, failure)
        }
    }

    override suspend fun setConfiguration(files: List<ConfigurationFile>): Result<Unit> {
        // A name is removed as each matching file is seen, so any name left over is a required
        // file that was not supplied. For example, files [resources] leaves
        // {terminalConfiguration}, and the call fails.
        val requiredConfigurationFiles = mutableSetOf(TERMINAL_CONFIGURATION_FILENAME, RESOURCES_FILENAME)
        // map installs every file before any result is checked, so one file's error does not stop
        // the others; the first error in list order is returned.
        val allResults = files.map { requiredConfigurationFiles.remove(it.name); installConfigurationFile(it) }
        allResults.forEach { if (it is Result.Error) return it }
        return if (requiredConfigurationFiles.isEmpty()) Result.success()
        else Result.failure(MposError.Type.ACCESSORY_ERROR, "Configuration file(s) missing $requiredConfigurationFiles")
    }

    private suspend fun installConfigurationFile(file: ConfigurationFile): Result<TerminalVariables> {
        // The version is compared as a hex string with what the installer reads from the terminal.
        // A null version fails this file without contacting the terminal.
        val newVersion = file.version?.toHexString()
                ?: return Result.failure(MposError.Type.ACCESSORY_ERROR, "Invalid version number '${file.version}' in '${file.name}'")
        // Names with no installer count as success, and nothing is sent for them.
        val installer = getInstallerFor(file.name)
                ?: return Result.success(GetFeaturesTlvCommand.emptyTerminalVariables)

        return getCurrentConfiguration().flatMap { response ->

            val currentVersion = response.variables
            val installedVersion = installer.getVersion(currentVersion)

            // A null or empty installed version means nothing is recorded yet, so the file is
            // always installed in that case.
            return@flatMap if (!installedVersion.isNullOrEmpty() && installedVersion == newVersion) {
                Result.success(currentVersion)
            } else {
                // The version is written only after the file transfer succeeds, so a failed
                // transfer keeps the old version and the file is retried on the next call.
                installer.installFile(commandResponseHandler, file).flatMap {
                    installer.atomicUpdateVersion(commandResponseHandler, newVersion)
                }.map {
                    // Returns the variables read before installation, not the updated ones.
                    currentVersion
                }
            }
        }
    }

    /**
     * Each call sends a fresh features query, so every file is compared against versions that
     * include earlier installs in the same run.
     */
    suspend fun getCurrentConfiguration() = commandResponseHandler.handleCommand(GetFeaturesTlvCommand)

    fun getInstallerFor(name: String) = when(name) {
        RESOURCES_FILENAME -> ResourcesInstaller
        TERMINAL_CONFIGURATION_FILENAME -> TerminalConfigurationInstaller
        else -> null
    }

    companion object {
        const val TERMINAL_CONFIGURATION_FILENAME = "terminalConfiguration"
        const val RESOURCES_FILENAME = "resources"
        fun remoteConfig() = false
        internal const val tag = "IngenicoSystemModule"
    }

}
