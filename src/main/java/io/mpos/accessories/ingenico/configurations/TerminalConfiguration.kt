/*
 * Sets up an Ingenico terminal by sending command batches through one Handler and stopping at the
 * first step that returns Result.Error. initializeTerminal applies display defaults, optional
 * image resources, the encryption level, user interface options and contactless options, in that
 * order. When IngenicoSystemModule.remoteConfig() is true, both the resource sync and
 * applyFactoryConfiguration are skipped. Resources and factory configuration each compare a
 * version stored in the terminal's feature TLV variables with a hash computed here. They resend
 * their commands only on a mismatch, and append a SetFeaturesTlvCommand that stores the new
 * version.
 */
package io.mpos.accessories.ingenico.configurations

import io.mpos.accessories.ingenico.commands.dfs.DeleteDataFileCommand
import io.mpos.accessories.ingenico.commands.dfs.DfsBaseCommand
import io.mpos.accessories.ingenico.commands.dfs.WriteDataFileBlockCommand
import io.mpos.accessories.ingenico.commands.interfaces.Command
import io.mpos.accessories.ingenico.commands.interfaces.EmptyResponse
import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.accessories.ingenico.commands.interfaces.Response
import io.mpos.accessories.ingenico.commands.ram.ClearAidsListCommand
import io.mpos.accessories.ingenico.commands.ram.ClearPaymentSystemSpecificDataCommand
import io.mpos.accessories.ingenico.commands.ram.ClearPublicKeysCommand
import io.mpos.accessories.ingenico.commands.ram.ConfigureContactlessTransactionProcessingOptionsCommand
import io.mpos.accessories.ingenico.commands.ram.ConfigureDolDataCommand
import io.mpos.accessories.ingenico.commands.ram.ConfigureUserInterfaceOptionsCommand
import io.mpos.accessories.ingenico.commands.ram.DisplayStyledTextCommand
import io.mpos.accessories.ingenico.commands.ram.GetFeaturesTlvCommand
import io.mpos.accessories.ingenico.commands.ram.GetFeaturesTlvResponse
import io.mpos.accessories.ingenico.commands.ram.SetBacklightMode
import io.mpos.accessories.ingenico.commands.ram.SetDateTimeCommand
import io.mpos.accessories.ingenico.commands.ram.SetDisplayModeCommand
import io.mpos.accessories.ingenico.commands.ram.SetEncryptionLevelCommand
import io.mpos.accessories.ingenico.commands.ram.SetFeaturesTlvCommand
import io.mpos.accessories.ingenico.commands.ram.TerminalVariables
import io.mpos.accessories.ingenico.configurations.values.ConfigurationFactoryEnglishLive
import io.mpos.accessories.ingenico.configurations.values.ConfigurationFactoryEnglishTest
import io.mpos.accessories.ingenico.configurations.values.ConfigurationFactoryFrenchLive
import io.mpos.accessories.ingenico.configurations.values.ConfigurationFactoryFrenchTest
import io.mpos.accessories.ingenico.configurations.values.ConfigurationFactorySwedishLive
import io.mpos.accessories.ingenico.configurations.values.ConfigurationFactorySwedishTest
import io.mpos.accessories.ingenico.modules.IngenicoSystemModule
import io.mpos.accessories.ingenico.modules.image.BamboraImageData
import io.mpos.accessories.ingenico.modules.image.Image
import io.mpos.accessories.ingenico.modules.image.ImageRegistry
import io.mpos.accessories.ingenico.modules.image.SydatraImageData
import io.mpos.platform.currency.Currency
import io.mpos.platform.datetime.Date
import io.mpos.platform.logging.kLog
import io.mpos.platform.string.SdkLocale
import io.mpos.shared.Result
import io.mpos.util.HexString
import io.mpos.util.toHexString
import kotlin.time.Duration.Companion.seconds

/**
 * Holds no state besides the handler and a fixed title, so every method re-reads the terminal
 * variables it needs.
 */
class TerminalConfiguration(commandResponseHandler: Handler) {
    private val commandHandler = commandResponseHandler
    /**
     * Heading for the progress texts shown on the terminal while images are uploaded.
     */
    private val title = "Terminal Setup"

    /**
     * Each step runs only after the previous one succeeded. The first error is returned unchanged
     * and later steps are not sent.
     */
    suspend fun initializeTerminal(locale: SdkLocale): Result<Unit> {
        when (val result = setDisplayDefaults()) {
            is Result.Value -> Unit
            is Result.Error -> return result
        }
        // With remote configuration on, the local image upload is skipped entirely.
        if (!IngenicoSystemModule.remoteConfig()) {
            when (val result = syncTerminalVariables()) {
                is Result.Value -> Unit
                is Result.Error -> return result
            }
        }
        when (val result = configureEncryption()) {
            is Result.Value -> Unit
            is Result.Error -> return result
        }
        when (val result = configureUserInterface(locale)) {
            is Result.Value -> Unit
            is Result.Error -> return result
        }
        // The last step's EmptyResponse is turned into Unit so the whole sequence reports
        // Result<Unit>.
        return when (val result = configureContactlessOptions()) {
            is Result.Value -> Result.success()
            is Result.Error -> result
        }
    }

    internal suspend fun applyFactoryConfiguration(factory: ConfigurationFactory): Result<Unit> {
        // Returns before any command is sent, so the terminal's variables are not even read.
        if (IngenicoSystemModule.remoteConfig()) return Result.success()
        // If unwrapValue() yields null, the !! throws an exception instead of producing a
        // Result.Error.
        val variables = fetchTerminalVariables()
        val commands: List<Command<Response>> = buildFactoryCommands(factory)

        // The terminal is only reconfigured when its stored configuration hash differs
        val currentVersion = computeCommandsHash(commands)
        // Equal hashes mean the same command list was already applied, so nothing is sent.
        return if (currentVersion != variables.terminalConfigurationVersion) {
            // The version update comes last in the batch, after all configuration commands.
            commandHandler.handleCommands(commands + SetFeaturesTlvCommand(variables.copy(terminalConfigurationVersion = currentVersion)))
        } else Result.success()
    }

    /**
     * Each clear command precedes the data it replaces: keys are cleared before new keys are
     * added, and AIDs and payment-specific data are cleared before theirs. Reordering also changes
     * the hash, because computeCommandsHash is order-sensitive.
     */
    private fun buildFactoryCommands(factory: ConfigurationFactory): List<Command<Response>> = buildList {
        add(ClearPublicKeysCommand)
        addAll(factory.publicKeyCommands)
        add(ClearAidsListCommand)
        add(ClearPaymentSystemSpecificDataCommand)
        addAll(factory.aidCommands)
        addAll(factory.paymentSpecificCommands)
    }

    internal suspend fun syncTerminalVariables(): Result<Unit> {
        val variables = fetchTerminalVariables()
        return when (val result = updateResources(variables)) {
            is Result.Value -> Result.success()
            is Result.Error -> result
        }
    }

    /**
     * All three commands go in one batch. The date is taken when this runs, so the terminal clock
     * is reset on every initialization.
     */
    private suspend fun setDisplayDefaults() = commandHandler.handleCommands(
        SetDisplayModeCommand(SetDisplayModeCommand.Mode.Lines8Columns21),
        SetBacklightMode(SetBacklightMode.State.On, SetBacklightMode.MaxLevel.Percent100),
        SetDateTimeCommand(Date()),
    )

    // Falls back to the test device level when the live device level is rejected
    private suspend fun configureEncryption(): Result<EmptyResponse> =
        when (val result = commandHandler.handleCommand(SetEncryptionLevelCommand(SetEncryptionLevelCommand.Level.RelaxedLiveDevice))) {
            is Result.Value -> result
            is Result.Error -> commandHandler.handleCommand(SetEncryptionLevelCommand(SetEncryptionLevelCommand.Level.RelaxedTestDevice))
        }

    /**
     * Passes the caller's locale together with a fixed 60-second duration.
     */
    private suspend fun configureUserInterface(locale: SdkLocale): Result<EmptyResponse> = commandHandler.handleCommand(
        ConfigureUserInterfaceOptionsCommand(locale, 60.seconds)
    )

    /**
     * Sends a fixed 3-second duration as the only option argument.
     */
    private suspend fun configureContactlessOptions(): Result<EmptyResponse> = commandHandler.handleCommand(
        ConfigureContactlessTransactionProcessingOptionsCommand(3.seconds)
    )

    /**
     * The cast assumes GetFeaturesTlvCommand answers with a GetFeaturesTlvResponse. Any other type
     * throws ClassCastException.
     */
    private suspend fun fetchTerminalVariables(): TerminalVariables = (commandHandler.handleCommand(
        GetFeaturesTlvCommand
    ).unwrapValue()!! as GetFeaturesTlvResponse).variables

    private suspend fun updateResources(variables: TerminalVariables): Result<Unit> {
        // Combines the two image hashes as bambora * 31 + sydatra. For example, hashes 1 and 2
        // give 33 before hex encoding. Swapping the operands would give a different version.
        val newVersion = (BamboraImageData().hashCode() * 31 + SydatraImageData().hashCode()).toHexString()
        // The images are re-uploaded only when the stored resourcesVersion differs from the hash
        // computed from the current image data.
        return if (newVersion != variables.resourcesVersion) {
            commandHandler.handleCommands(
                buildResourceCommands() + SetFeaturesTlvCommand(variables.copy(resourcesVersion = newVersion))
            )
        } else Result.success()
    }

    /**
     * Folds the hash codes of the serialized commands with factor 31. For example, two commands
     * whose hashes are 1 and 2 give (0*31+1)*31+2 = 33. An empty list gives 0, and Int overflow
     * wraps silently.
     */
    private fun computeCommandsHash(commands: Iterable<Command<*>>): HexString =
        commands.fold(0) { acc, cmd -> acc * 31 + cmd.serialize().hashCode() }.toHexString()

    /**
     * Uploads sydatra first and then bambora, showing a progress message before each one.
     */
    private fun buildResourceCommands(): List<Command<Response>> = buildList {
        kLog.debug(TAG, "getting image data")

        add(DisplayStyledTextCommand.display(title, "Adding resources"))
        addAll(buildImageCommands(ImageRegistry.sydatra))
        add(DisplayStyledTextCommand.display(title, "Still adding resources"))
        addAll(buildImageCommands(ImageRegistry.bambora))
    }

    /**
     * The file is deleted first so the blocks that follow rebuild it from empty. Every block
     * carries the same total file length and the same path.
     */
    private fun buildImageCommands(image: Image): List<DfsBaseCommand> = buildList {
        kLog.debug(TAG, "getting image data for ${image.name}")
        add(DeleteDataFileCommand(image.dfsPath))
        addAll(image.dataProvider().map { data ->
            WriteDataFileBlockCommand(image.dfsPath, image.totalFileLength, data)
        })
    }

    companion object {
        const val TAG = "TerminalConfiguration"

        /**
         * GBP, SEK and EUR map to English, Swedish and French factories. Any other currency logs
         * an error and uses French. The test flag picks the Test or Live variant in every branch.
         */
        fun fromCurrency(currency: Currency, test: Boolean): ConfigurationFactory = when (currency) {
            Currency.GBP -> if (test) ConfigurationFactoryEnglishTest else ConfigurationFactoryEnglishLive
            Currency.SEK -> if (test) ConfigurationFactorySwedishTest else ConfigurationFactorySwedishLive
            Currency.EUR -> if (test) ConfigurationFactoryFrenchTest else ConfigurationFactoryFrenchLive
            else -> {
                kLog.error(TAG, "No country found for currency = '$currency'! Defaulting to country = 'French'")
                if (test) ConfigurationFactoryFrenchTest else ConfigurationFactoryFrenchLive
            }
        }

        /**
         * Five DOL configuration commands, one for each listed type, created once with the
         * companion object.
         */
        val dolCommands = listOf(
            ConfigureDolDataCommand(ConfigureDolDataCommand.Type.Amount),
            ConfigureDolDataCommand(ConfigureDolDataCommand.Type.Online),
            ConfigureDolDataCommand(ConfigureDolDataCommand.Type.Response),
            ConfigureDolDataCommand(ConfigureDolDataCommand.Type.ContactlessOnline),
            ConfigureDolDataCommand(ConfigureDolDataCommand.Type.ContactlessResponse),
        )

        /**
         * Builds a fresh instance around the given handler and applies the factory configuration,
         * so nothing carries over between calls.
         */
        suspend fun prepareForTransaction(commandResponseHandler: Handler, configurationFactory: ConfigurationFactory) =
            TerminalConfiguration(commandResponseHandler).applyFactoryConfiguration(configurationFactory)
    }
}
