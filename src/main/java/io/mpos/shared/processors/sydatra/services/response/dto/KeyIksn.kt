package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

/**
 * A generated key (Base64) with its initial key serial number and terminal management data.
 */
@Serializable
internal data class KeyIksn(
    var key: String? = null,
    var iksn: String? = null,
    var terminalManagement: KeySignature? = null,
)
