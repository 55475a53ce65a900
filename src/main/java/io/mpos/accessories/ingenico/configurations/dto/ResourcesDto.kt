/*
 * Describes the idle-screen and receipt logos as kotlinx-serializable data, each holding a path
 * and a data string.
 */
package io.mpos.accessories.ingenico.configurations.dto

import kotlinx.serialization.Serializable

@Serializable
data class ResourcesDto(
    val accessoryIdleLogo: Logo,
    val receiptLogo: Logo,
) {
    @Serializable
    data class Logo(
        val path: String,
        val data: String,
    )
}
