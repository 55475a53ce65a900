package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

/**
 * What FeatureToggleSyncFeature handles: a sync request from its manager and the answers of its
 * server and storage gateways.
 */
internal sealed class FeatureToggleAction {
    data class ServerSyncAction(val merchantId: String, val providerMode: ProviderMode) : FeatureToggleAction()

    sealed class ServerResponses : FeatureToggleAction() {
        data class SuccessResult(
            val merchantId: String,
            val providerMode: ProviderMode,
            val featureToggles: List<String>
        ) : ServerResponses()

        object FailureResult : ServerResponses()
    }

    sealed class StorageResponses : FeatureToggleAction() {
        object StorageAck : StorageResponses()
    }
}
