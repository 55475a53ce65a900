package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Details of a whitelisted reader: serial number, counters, required software, keys and terminal IDs.
 */
@Serializable
data class BackendWhitelistReaderDetailsDTO(
    var serialNo: String? = null,
    var transactionCounter: String? = null,
    var requiredSoftware: BackendWhitelistReaderRequiredEntitiesDTO? = null,
    var requiredFirmware: BackendWhitelistReaderRequiredEntitiesDTO? = null,
    var requiredConfiguration: BackendWhitelistReaderRequiredEntitiesDTO? = null,
    var requiredEncryption: List<String>? = null,
    var encryptionStatus: String? = null,
    var updateStatus: String? = null,
    var terminalIds: Map<String, String>? = null,
)
