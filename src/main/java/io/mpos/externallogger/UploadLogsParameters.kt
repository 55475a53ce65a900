/*
 * Bundles one upload's provider mode, merchant credentials and the log file to send.
 */
package io.mpos.externallogger

import io.mpos.provider.ProviderMode
import java.io.File

data class UploadLogsParameters(val providerMode: ProviderMode,
                                val merchantIdentifier : String,
                                val merchantSecret : String,
                                val externalFile: File)
