/*
 * Installs terminal configuration files and updates a version value kept among the terminal's
 * feature variables. Each subtype supplies the JSON deserializer, the install step, and how the
 * version is read from and copied into TerminalVariables. installFile decodes the file's JSON and
 * then hands the result to install. atomicUpdateVersion reads the variables with a get command and
 * writes them back with a set command. No state is kept between calls.
 */
package io.mpos.accessories.ingenico.modules

import io.mpos.accessories.ingenico.commands.ram.GenericCommand
import io.mpos.accessories.ingenico.commands.ram.GetFeaturesTlvCommand
import io.mpos.accessories.ingenico.commands.ram.SetFeaturesTlvCommand
import io.mpos.accessories.ingenico.commands.ram.TerminalVariables
import io.mpos.accessories.ingenico.commands.interfaces.Handler
import io.mpos.platform.errors.MposError
import io.mpos.platform.logging.kLog
import io.mpos.shared.Result
import io.mpos.shared.accessories.ConfigurationFile
import io.mpos.util.HexString
import io.mpos.util.toHexString
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

sealed class ConfigurationInstaller<T> {
    companion object {
        const val TAG = "ConfigurationInstaller"
        const val settingUpTheTerminal = "Terminal Setup"
    }

    abstract fun getVersion(variables: TerminalVariables): HexString?
    abstract fun copyVersion(variables: TerminalVariables, version: HexString): TerminalVariables

    protected abstract fun deserializer(): DeserializationStrategy<T>
    /**
     * Only called from installFile, after the JSON has decoded, so implementations get a fully
     * built configuration.
     */
    protected abstract suspend fun install(handler: Handler, configuration: T): Result<Unit>

    /**
     * Read-modify-write: only the version changes, so every other variable is written back as
     * read. A failed read returns before anything is written.
     */
    suspend fun atomicUpdateVersion(handler: Handler, version: HexString): Result<Unit> {
        val terminal = handler.handleCommand(GetFeaturesTlvCommand)
        val variables = when (terminal) {
            is Result.Value -> terminal.unwrapValue()!!.variables
            is Result.Error -> return terminal
        }

        val updated = copyVersion(variables, version)
        // Any Result.Value from the set command counts as success, and its payload is dropped. An
        // error result is returned unchanged.
        return when (val result = handler.handleCommand(SetFeaturesTlvCommand(updated))) {
            is Result.Value -> Result.success()
            is Result.Error -> result
        }
    }

    suspend fun installFile(handler: Handler, file: ConfigurationFile): Result<Unit> {
        // install runs inside this try as well, so a SerializationException thrown there (for
        // example by toCommands) is reported the same way as bad JSON. Other exception types
        // propagate.
        return try {
            kLog.debug(TAG, "Installing file '${file.name}'")
            val configuration = Json.decodeFromString(deserializer(), file.data)
            install(handler, configuration)
        } catch (e: SerializationException) {
            kLog.debug(TAG, "Failed to serialize data: $e, from $file")
            // The failure message includes the file's full raw data, not just its name.
            Result.failure(MposError.Type.ACCESSORY_ERROR, "Invalid data in '${file.name}': ${file.data}")
        }
    }

    /**
     * Each entry must convert to hex. If one doesn't, a SerializationException is thrown, which
     * installFile reports as a failure.
     */
    protected fun List<String>.toCommands(): List<GenericCommand> = map { GenericCommand(it.toHexString() ?: throw SerializationException("Invalid hex command: $it")) }
}
