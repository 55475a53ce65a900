/*
 * Loads BuildInformation.properties from the classpath when the object is first used and exposes
 * its entries as constants. A missing key fails its cast, and a non-numeric VERSION_CODE fails
 * parsing, during initialization.
 */
package io.mpos

import java.util.Properties

/**
 * Interface into the build information
 */
object BuildInformation {

    private val properties: Properties = Properties().apply { load(BuildInformation::class.java.getResourceAsStream("/BuildInformation.properties")) }

    @JvmField
    val BUILD: String = properties["BUILD"] as String
    @JvmField
    val VERSION_NUMBER: String = properties["VERSION_NUMBER"] as String
    @JvmField
    val VERSION_CODE: Int = (properties["VERSION_CODE"] as String).toInt()
    @JvmField
    val VERSION_NAME: String = properties["VERSION_NAME"] as String
}
