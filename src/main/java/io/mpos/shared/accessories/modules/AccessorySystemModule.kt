package io.mpos.shared.accessories.modules

import io.mpos.shared.Result
import io.mpos.shared.accessories.AccessoryDetails
import io.mpos.shared.accessories.AccessoryFamily
import io.mpos.shared.accessories.ConfigurationFile

interface AccessorySystemModule {

    /**
     * Fetches detailed and important information about the accessory
     *
     */
    suspend fun getInformation(): Result<AccessoryInfo>

    /**
     * Initializes accessory
     *
     * @return [Result] of [Unit]
     */
    suspend fun initialize(): Result<Unit>

    /**
     * Failure to apply any of the given files is reported through the returned Result.
     */
    suspend fun setConfiguration(files: List<ConfigurationFile>): Result<Unit>

    /**
     * Pairs accessory details with its family, as returned by getInformation.
     */
    data class AccessoryInfo(
        val details: AccessoryDetails,
        val family: AccessoryFamily
    )
}
