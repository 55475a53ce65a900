/*
 * Serializable payload carrying a KSN, exposing its optional data string as the encrypted value of
 * a nested holder.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class BackendSessionAuthenticationAccessoryServicePayloadDTO(
    private val dataString: String? = null,
    var ksn: String? = null
) {
    /**
     * Built once at construction, so a null dataString yields a holder whose encrypted value is
     * null.
     */
    val data  = DataHolder(dataString)

    @Serializable
    data class DataHolder(
        var encrypted: String? = null
    )
}
