/*
 * Holds the mode, merchant credentials and log file that one upload needs.
 */
package io.mpos.externallogger

import io.mpos.provider.ProviderMode
import java.io.File

data class UploadLogsParameters(
    val providerMode : ProviderMode,
    val merchantIdentifier:String,
    val merchantSecret:String,
    val externalFile: File) {
}
