/*
 * Immutable snapshot of feature-toggle data: the toggle names, the storage and server sync phases,
 * the merchant and provider mode that own the toggles, and a last-sync timestamp. With all
 * defaults it is an empty, idle state.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

data class FeatureToggleState(
    val featureToggles: List<String> = emptyList(),
    val storageState: StorageState = StorageState.IDLE,
    val serverState: ServerState = ServerState.Idle,
    val featureToggleOwner: FeatureToggleOwner = FeatureToggleOwner("", ProviderMode.UNKNOWN),
    val lastSyncTimestamp: Long = 0,
    val storageLoadDisabled: Boolean = false
) {

    /**
     * Prints the label State instead of the class name, with fields in constructor order.
     */
    override fun toString() =
        "State(featureToggles=$featureToggles, storageState=$storageState, serverState=$serverState, " +
            "featureToggleOwner=$featureToggleOwner, lastSyncTimestamp=$lastSyncTimestamp, " +
            "storageLoadDisabled=$storageLoadDisabled)"

    enum class StorageState {
        IDLE,
        SAVING
    }

    sealed class ServerState {
        object Idle : ServerState()
        /**
         * Holds the owner being synced, which is kept apart from the state's own
         * featureToggleOwner.
         */
        data class Syncing(val featureToggleOwner: FeatureToggleOwner) : ServerState()
        object Synced : ServerState()
    }

    data class FeatureToggleOwner(val merchantId: String, val providerMode: ProviderMode) {
        /**
         * Renders, for example, [m1 + UNKNOWN] for merchant m1 in UNKNOWN mode.
         */
        override fun toString() = "[$merchantId + $providerMode]"
    }
}
