/*
 * Turns one file path into the list of paths it stands for.
 */
package io.sydatra.payserver.server.service.log.capture.file.name.resolver

interface FileNameResolver {

    operator fun invoke(filePath: String): List<String>
}
