/*
 * Wires the metrics pipeline. A scheduler gateway and a backend gateway both run in the shared
 * gateway coroutine scope. A sender feature starts Idle in the feature scope and uses both
 * gateways. The boundary exposes that feature to callers. Each binding is one instance per
 * provider scope, so every boundary user in that scope reaches the same feature.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.core.common.obfuscated.MetricsAction
import io.mpos.core.common.obfuscated.MetricsGateway
import io.mpos.core.common.obfuscated.MetricsSendState
import io.mpos.core.common.obfuscated.MetricsSenderBoundaryImpl
import io.mpos.core.common.obfuscated.MetricsSenderFeature
import io.mpos.core.common.obfuscated.SchedulerGateway
import io.mpos.feature.Feature
import io.mpos.featureScope
import io.mpos.gatewayScope
import io.mpos.shared.metrics.MetricsSenderBoundary
import io.mpos.shared.provider.di.ProviderScope

/**
 * Dagger module providing mPOS gateway related dependencies.
 */
@Module
internal open class MetricsModule {
    @ProviderScope
    @Provides
    internal open fun provideSchedulerGateway(): SchedulerGateway = SchedulerGateway(gatewayScope)

    @ProviderScope
    @Provides
    internal open fun provideMetricsBackendGateway(
        sdkBackendApi: SdkBackendApi,
    ): MetricsGateway =
        MetricsGateway(
            backendApi = sdkBackendApi,
            coroutineScope = gatewayScope,
        )

    @ProviderScope
    @Provides
    internal open fun provideMetricsSenderFeature(
        schedulerGateway: SchedulerGateway,
        backendGateway: MetricsGateway,
    ): Feature<MetricsSendState, MetricsAction> =
        MetricsSenderFeature(
            initialState = MetricsSendState.Idle,
            immediateScope = featureScope,
            schedulerGateway = schedulerGateway,
            backendGateway = backendGateway,
            maxSize = 75,
            timeoutMsBetweenRetries = TIMEOUT_MS_BETWEEN_RETRIES
        )

    @ProviderScope
    @Provides
    internal open fun provideMetricsSender(
        feature: Feature<MetricsSendState, MetricsAction>,
    ): MetricsSenderBoundary {
        return MetricsSenderBoundaryImpl(
            feature = feature
        )
    }

    companion object {
        /**
         * Maps the retry count passed in to the wait before the next attempt. A count of 0 means
         * no wait, 1 means 5 s, 2 means 10 s, 3 means 1 min and 4 means 2 min. A count of 5 or
         * more, and any negative count, gives 10 min.
         */
        private val TIMEOUT_MS_BETWEEN_RETRIES: (Int) -> Long = { numOfRetries ->
            when (numOfRetries) {
                0 -> 0
                1 -> 5_000
                2 -> 10_000
                3 -> 60_000
                4 -> 120_000
                else -> 600_000
            }
        }
    }
}
