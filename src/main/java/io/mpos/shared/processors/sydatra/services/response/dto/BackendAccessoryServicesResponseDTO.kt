/*
 * Serializable response: a status plus data holding a version and string-keyed files, each field
 * null when absent.
 */
package io.mpos.shared.processors.sydatra.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
class BackendAccessoryServicesResponseDTO {
    var data: DataHolder? = null
    var status: String? = null

    @Serializable
    class DataHolder {
        var files: Map<String, BackendAccessoryFileDTO>? = null
        var version: String? = null
    }

}
