package io.mpos.shared.accessories.modules

import io.mpos.accessories.ingenico.datamodels.DccInfo
import io.mpos.platform.errors.MposError

/**
 * startDcc reports its outcome as one of three DccResult cases; since DccResult is sealed, a when
 * over it can be exhaustive.
 */
interface AccessoryInteractionModule {
    /**
     * Starts a user interaction to confirm dcc payment amount
     */
    suspend fun startDcc(dccInfo: DccInfo): DccResult

    /**
     * Result of user's interaction when confirming the dcc
     */
    sealed class DccResult {
        /**
         * User selected to pay with the original amount
         */
        object OriginalAmount : DccResult()

        /**
         * User selected to pay with the converted amount
         */
        object ConvertedAmount : DccResult()

        /**
         * An error occurred during dcc
         */
        data class Error(val error: MposError) : DccResult()
    }
}
