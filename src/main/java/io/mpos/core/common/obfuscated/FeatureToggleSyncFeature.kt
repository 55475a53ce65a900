/*
 * A state machine that syncs feature toggles from the server and then persists them. handleAction
 * routes each action. A ServerSyncAction moves serverState to Syncing for a merchant/provider
 * owner and sends the server request. A matching SuccessResult stores the toggles, owner and
 * timestamp, then asks storage to save, and StorageAck returns storageState to IDLE.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.BaseFeature
import io.mpos.feature.Gateway
import io.mpos.feature.currentState
import io.mpos.logger.logDebug
import io.mpos.utils.exhaustive
import kotlinx.coroutines.CoroutineScope

internal class FeatureToggleSyncFeature(
    initialState: FeatureToggleState,
    private val storageGateway: Gateway<StorageRequest, FeatureToggleAction.StorageResponses>,
    private val serverGateway: Gateway<SyncFeatureToggles, FeatureToggleAction.ServerResponses>,
    private val currentTimestamp: () -> Long = System::currentTimeMillis,
    scope: CoroutineScope
) : BaseFeature<FeatureToggleState, FeatureToggleAction>(
        initialState,
        scope,
        listOf(storageGateway, serverGateway),
        "FeatureToggle"
    ) {

    override suspend fun handleAction(action: FeatureToggleAction) {
        when (action) {
            is FeatureToggleAction.ServerSyncAction -> {
                requestServerSync(action)
            }
            is FeatureToggleAction.ServerResponses.SuccessResult -> {
                saveToStorage(action)
            }
            // setLoading actually sets serverState to Synced. This ends Syncing, and it also lifts
            // the one-hour throttle for the next request.
            FeatureToggleAction.ServerResponses.FailureResult -> {
                setLoading()
            }
            FeatureToggleAction.StorageResponses.StorageAck -> {
                resetToIdle()
            }
        }.exhaustive
    }

    private suspend fun setLoading() {
        updateState {
            it.copy(
                serverState = FeatureToggleState.ServerState.Synced
            )
        }
    }

    private suspend fun resetToIdle() {
        updateState {
            it.copy(storageState = FeatureToggleState.StorageState.IDLE)
        }
    }

    private suspend fun requestServerSync(action: FeatureToggleAction.ServerSyncAction) {
        val state = currentState
        val featureToggleOwner = FeatureToggleState.FeatureToggleOwner(action.merchantId, action.providerMode)

        // A repeat request for the same owner is dropped while its sync is running. A different
        // owner proceeds and replaces the Syncing owner.
        if(state.serverState is FeatureToggleState.ServerState.Syncing && state.serverState.featureToggleOwner == featureToggleOwner) {
            logDebug(tag) { "Server sync ignored as currently syncing." }
            return
        }

        val isState = state.featureToggleOwner == featureToggleOwner
        // The throttle applies only to an unchanged owner outside Synced and within 3600000 ms of
        // the last success. For example, with the last success at 1000, a request at 3000000 is
        // skipped (3601000 > 3000000), while one at 4000000 proceeds.
        val hasNeverCompletedSync = state.serverState != FeatureToggleState.ServerState.Synced && state.lastSyncTimestamp + 3600000 > currentTimestamp()

        if(isState && hasNeverCompletedSync) {
            logDebug(tag) { "Skipping Sync from server due to threshold not met, last timestamp is: ${state.lastSyncTimestamp}  threshold is: 3600000, and time now: ${currentTimestamp()}" }
            return
        }

        // Syncing is recorded before the request is sent, so actions handled afterwards see the
        // request as in flight.
        updateState {
            it.copy(
                serverState = FeatureToggleState.ServerState.Syncing(featureToggleOwner)
            )
        }
        serverGateway.sendRequest(
            SyncFeatureToggles.MerchantToggleConfig(
                action.merchantId,
                action.providerMode
            )
        )
    }

    private suspend fun saveToStorage(result: FeatureToggleAction.ServerResponses.SuccessResult) {
        val state = currentState

        // Responses that arrive when nothing is syncing, or that belong to another owner, are
        // discarded. This keeps stale results from overwriting state.
        if (state.serverState !is FeatureToggleState.ServerState.Syncing || state.serverState.featureToggleOwner != FeatureToggleState.FeatureToggleOwner(result.merchantId, result.providerMode)) {
            return
        }

        // The owner comes from the captured state, where the check above smart-casts serverState
        // to Syncing.
        updateState {
            it.copy(
                featureToggles = result.featureToggles,
                serverState = FeatureToggleState.ServerState.Idle,
                featureToggleOwner = state.serverState.featureToggleOwner,
                lastSyncTimestamp = currentTimestamp(),
                storageLoadDisabled = true
            )
        }

        // Saving starts only after state is updated. StorageAck later resets storageState through
        // resetToIdle.
        storageGateway.sendRequest(
            StorageRequest.Save(result.merchantId, result.providerMode, StorageRecords(result.featureToggles))
        )
    }
}
