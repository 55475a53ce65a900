/*
 * Holds an immutable snapshot of feature toggle state. By default there are no toggles, server and
 * storage are idle, the owner has an empty merchant id and UNKNOWN mode, and the sync timestamp is
 * zero.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

/**
 * Feature toggles together with their storage and server sync state.
 */
data class State(
    val featureToggles: List<String> = listOf(),
    private val storageState: StorageState = StorageState.IDLE,
    val serverState: ServerState = ServerState.Idle,
    val featureToggleOwner: FeatureToggleOwner = FeatureToggleOwner("", ProviderMode.UNKNOWN),
    val lastSyncTimestamp: Long = 0L,
    private val storageLoadDisabled: Boolean = false
) {
    sealed class ServerState {
        object Idle : ServerState()

        /**
         * Records which owner the running sync is for.
         */
        data class Syncing(val featureToggleOwner: FeatureToggleOwner) : ServerState()
        object Synced : ServerState()
    }

    enum class StorageState {
        IDLE,
        SAVING
    }

    data class FeatureToggleOwner(val merchantId: String, val providerMode: ProviderMode) {
        override fun toString(): String = "[$merchantId + $providerMode]"
    }
}
