package io.mpos.java.util

import io.mpos.logger.Log
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Properties
import java.util.UUID

/**
 * Implementation of the [HardwareSerialNumber] that when on a system where there are none of the custom implementations
 * will generate a UUID and persist it in.
 */
class HardwareGeneric(
        private val inputStream: () -> InputStream = { FileInputStream("device.properties") },
        private val outputStream: () -> OutputStream = { FileOutputStream("device.properties") }
) : HardwareSerialNumber {

    companion object {
        private const val TAG = "HardwareGeneric"
        private const val PROPERTIES_UUID_KEY = "uuid"
        private const val PROPERTIES_FILE_PATH = "device.properties"
    }

    // Resolved once per instance: later calls return the same value, even null after a failed
    // write, without retrying.
    private val _serialNumber: String? by lazy {
        var retrievedSerialNumber = readUuid()
        // An empty value in the file counts as absent and is replaced by a fresh UUID.
        if (retrievedSerialNumber.isNullOrEmpty()) {
            retrievedSerialNumber = UUID.randomUUID().toString()
            // Only hand out the generated uuid if it could be persisted.
            if (!writeUuid(retrievedSerialNumber)) {
                retrievedSerialNumber = null
            }
        }
        retrievedSerialNumber
    }

    /**
     * Returns the serialNumber for this system by generating and UUID and persisting it in file.
     *
     * @return the String serialNumber. Null if any error occurs.
     */
    override fun getSerialNumber(): String? {
        val result = _serialNumber

        if (result == null) {
            Log.w(TAG, "Cannot find computer serial number")
        }

        return result
    }

    private fun readUuid() : String? {
        val prop = Properties()
        return try {
            // With the default stream a missing file throws FileNotFoundException, an IOException,
            // so the first run reads null.
            inputStream().use { fis ->
                prop.load(fis)
                prop.getProperty(PROPERTIES_UUID_KEY)
            }
        } catch (e: IOException) {
            val error = "Error reading serial number:$e"
            null
        }
    }

    private fun writeUuid(uuidString: String): Boolean {
        val prop = Properties()
        return try {
            // Overwrites the whole file with only the uuid entry.
            outputStream().use { fos ->
                prop.setProperty(PROPERTIES_UUID_KEY, uuidString)
                // A null comment means no comment line is written before the timestamp and
                // entries.
                prop.store(fos, null)
                true
            }
        } catch (e: IOException) {
            Log.w(TAG, "Error persisting serial number: $e")
            false
        }
    }
}
