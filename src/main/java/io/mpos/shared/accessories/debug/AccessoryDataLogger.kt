/*
 * Formats raw accessory traffic as hex for the log, choosing debug or info level from the current
 * logger verbosity. Frames pass through prettyPrintIncoming or prettyPrintOutgoing, which cut
 * payloads longer than 24 bytes to their first 24 unless verbosity is DEBUG or TRACE. Outgoing
 * frames are also tagged with a command name looked up for their accessory family.
 */
package io.mpos.shared.accessories.debug

import com.pelvinex.logger.LogLevel

import io.mpos.accessories.AccessoryFamily
import io.mpos.logger.Logger
import io.mpos.logger.logDebug
import io.mpos.logger.logInfo
import io.mpos.specs.helper.ByteHelper

object AccessoryDataLogger {

    @JvmStatic
    fun onIncomingData(data: ByteArray?) {
        // Null and zero-length frames are logged as a fixed message rather than as hex.
        if( data == null || data.isEmpty() ) {
            logInfo("AbstractAccessory", "got 0 data")
        } else if (Logger.logger?.verbosity == LogLevel.DEBUG
                || Logger.logger?.verbosity == LogLevel.TRACE ) {
            logDebug("AbstractAccessory", prettyPrintIncoming(data))
        } else {
            // With no logger set, verbosity is null, so neither comparison matches and the info
            // path is taken.
            logInfo("AbstractAccessory", prettyPrintIncoming(data))
        }
    }

    @JvmStatic
    fun logOutgoingData(data: ByteArray, accessoryFamily: AccessoryFamily) {
        if (Logger.logger?.verbosity == LogLevel.DEBUG
                || Logger.logger?.verbosity == LogLevel.TRACE ) {
            logDebug("AbstractAccessory", prettyPrintOutgoing(data, accessoryFamily))
        } else {
            logInfo("AbstractAccessory", prettyPrintOutgoing(data, accessoryFamily))
        }
    }

    @JvmStatic
    fun logOutgoingStreamData(data: ByteArray) {
        if (Logger.logger?.verbosity == LogLevel.DEBUG
                || Logger.logger?.verbosity == LogLevel.TRACE ) {

        } else {
            logInfo("AbstractAccessory", ">>>>> [STREAM] ${data.size} bytes")
        }
    }

    /**
     * Needs a hex string of at least six characters for substring. Families other than MIURA_MPI
     * and VERIFONE_VIPA get UNKNOWN_COMMAND.
     */
    private fun asCommandName(hex: String, accessoryFamily: AccessoryFamily): String {
        // the first three bytes (six hex digits) precede the class and instruction bytes
        return when (accessoryFamily) {
            AccessoryFamily.MIURA_MPI -> hex.substring(6).asMiuraCommandName()
            AccessoryFamily.VERIFONE_VIPA -> hex.substring(6).asVipaCommandName()
            else -> UNKNOWN_COMMAND
        }
    }

    private fun prettyPrintIncoming(data: ByteArray): String {
        // Example: a 100-byte frame at INFO level logs the first 24 bytes in hex followed by "...
        // (100 bytes)". A frame of exactly 24 bytes is printed whole.
        val commandName = if (data.size > 24 && shouldLimit()) {
            "${ByteHelper.toHexShortString(data.copyOfRange(0, 24))} ... (${data.size} bytes)"
        } else {
            ByteHelper.toHexShortString(data)
        }
        return "<<<<< $commandName"
    }

    private fun prettyPrintOutgoing(data: ByteArray, accessoryFamily: AccessoryFamily): String {
        val commandName = if (data.size > 24 && shouldLimit()) {
            // The command name comes from the truncated hex, which still begins with the frame's
            // leading bytes.
            val hexString = ByteHelper.toHexShortString(data.copyOfRange(0, 24))
            "[${asCommandName(hexString, accessoryFamily)}] $hexString ... (${data.size} bytes)"
        } else {
            val hexString = ByteHelper.toHexShortString(data)
            "[${asCommandName(hexString, accessoryFamily)}] $hexString"
        }
        return ">>>>> $commandName"
    }

    private fun shouldLimit(): Boolean {
        return !(Logger.logger?.verbosity == LogLevel.TRACE
                || Logger.logger?.verbosity == LogLevel.DEBUG)
    }
}
