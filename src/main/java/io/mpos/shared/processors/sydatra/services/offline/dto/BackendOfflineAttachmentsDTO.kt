/*
 * Wraps an optional signature for kotlinx.serialization; when the field is missing, signature
 * decodes as null.
 */
package io.mpos.shared.processors.sydatra.services.offline.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendOfflineAttachmentsDTO(
        val signature: BackendOfflineSignatureDTO? = null//	The provided signature - optional.
)
