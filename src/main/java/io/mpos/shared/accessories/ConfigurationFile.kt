/*
 * A named configuration payload whose checksums, signature and version may be omitted and default
 * to null.
 */
package io.mpos.shared.accessories

data class ConfigurationFile(
    val name: String,
    val data: String,
    val md5: String? = null,
    val sha256: String? = null,
    val signature: String? = null,
    val version: String? = null,
)
