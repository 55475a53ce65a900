/*
 * Serializable holder for an encrypted data string and its ksn; either field decodes to null when
 * absent.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendExecuteTransactionEncryptedDataDTO(
    var data: String? = null,
    var ksn: String? = null)
