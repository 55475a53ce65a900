package io.mpos.ingenico.wrappers.configuration

import io.mpos.shared.accessories.ConfigurationFile
import io.mpos.shared.provider.WhitelistAccessoryRequirement
import io.mpos.util.encodeBase64

/**
 * Turns the whitelist's configuration requirements into the configuration files the Ingenico
 * system module installs. The file data is the requirement's data read as UTF-8 text (the files
 * are JSON documents); a missing list gives no files.
 */
object ConfigurationConverter {
    fun convert(requirements: List<WhitelistAccessoryRequirement>?): List<ConfigurationFile> =
        requirements.orEmpty().map { requirement ->
            ConfigurationFile(
                name = requirement.name,
                data = requirement.data?.toByteArray()?.toString(Charsets.UTF_8) ?: "",
                md5 = requirement.md5,
                sha256 = requirement.sha256,
                signature = requirement.signature?.encodeBase64(),
                version = requirement.version
            )
        }
}
