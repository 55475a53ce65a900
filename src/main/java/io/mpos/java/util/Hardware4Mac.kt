/*
 * Finds the machine serial number by running ioreg -l through the injected ProcessExecutor and
 * scanning its output for the IOPlatformSerialNumber entry. getSerialNumber wraps the private
 * reader so that a thrown exception is logged and becomes null, and it logs a warning whenever no
 * serial number is found.
 */
package io.mpos.java.util

import io.mpos.logger.Log
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Implementation of [HardwareSerialNumber] for macOS.
 */
class Hardware4Mac(
    private val processExecutor: ProcessExecutor
) : HardwareSerialNumber {

    companion object {
        private const val TAG = "MacHardware"

        /**
         * Group 1 captures the word characters between the quotes after the IOPlatformSerialNumber
         * key.
         */
        private val serialNumberRegex = Regex(""""IOPlatformSerialNumber" = "(\w+)"""")
    }

    /**
     * Retrieves the serialNumber of the machine used by this JVM
     * @return the String serialNumber. Null if any error occurs.
     */
    override fun getSerialNumber(): String? {
        val result = runCatching {
            readSPHardwareDataType()
        }.onFailure {
            Log.e(TAG, "", it)
        }.getOrNull()

        if (result == null) {
            Log.w(TAG, "Cannot find computer serial number")
        }

        return result
    }


    private fun readSPHardwareDataType(): String? {
        val processOutput = processExecutor.executeCommand(arrayOf("/usr/sbin/ioreg", "-l"))

        // If the executor returns a null stream, parsing is skipped and the method falls through
        // to return null.
        processOutput?.let {
            // use closes the reader, and firstOrNull stops reading the lazy line sequence at the
            // first matching line.
            return BufferedReader(InputStreamReader(processOutput)).use { reader ->
                val serialNumber = reader.lineSequence()
                   .mapNotNull { line ->
                       serialNumberRegex.find(line)?.let { matchResult ->
                           matchResult.groupValues[1]
                       }
                   }.firstOrNull()
                serialNumber
            }
        }

        return null
    }
}
