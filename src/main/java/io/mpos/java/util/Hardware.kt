package io.mpos.java.util

import io.mpos.platform.DeviceInformation.OperatingSystem

/**
 * Picks the serial number lookup for the operating system: macOS reads the platform serial number,
 * every other system uses a generated identifier that is kept in a file.
 */
object Hardware {
    @JvmStatic
    fun getSerialNumber(operatingSystem: OperatingSystem): String? = when (operatingSystem) {
        OperatingSystem.OSX -> Hardware4Mac { command -> Runtime.getRuntime().exec(command).inputStream }
        else -> HardwareGeneric()
    }.getSerialNumber()
}
