package io.mpos.java.util

/**
 * Finds a serial number that identifies the machine this JVM runs on.
 */
interface HardwareSerialNumber {
    /**
     * @return the serial number, or null if it cannot be determined
     */
    fun getSerialNumber(): String?
}
