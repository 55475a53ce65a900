/*
 * Wires the metrics pipeline. The scheduler gateway and the backend gateway both run in
 * gatewayScope. MetricsSenderFeature starts in IdleState, runs in featureScope and uses both
 * gateways along with a start delay and a retry backoff function. FeatureMetricsSender then
 * exposes that single feature instance as the MetricsSenderBoundary. Every provider is open, so a
 * subclass can replace any stage.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.FeatureMetricsSender
import io.mpos.core.common.obfuscated.MetricsAction
import io.mpos.core.common.obfuscated.MetricsBackendGateway
import io.mpos.core.common.obfuscated.MetricsDispatchState
import io.mpos.core.common.obfuscated.MetricsSenderFeature
import io.mpos.core.common.obfuscated.SchedulerGateway
import io.mpos.feature.Feature
import io.mpos.featureScope
import io.mpos.gatewayScope
import io.mpos.shared.metrics.MetricsSenderBoundary
import javax.inject.Singleton

@Module
open class MetricsModule {

    @Singleton
    @Provides
    internal open fun provideSchedulerGateway(): SchedulerGateway {
        return SchedulerGateway(gatewayScope)
    }

    @Singleton
    @Provides
    internal open fun provideMetricsBackendGateway(
        sdkBackendApi: SdkBackendApi,
        merchantMemCache: MemoryCache<String, CacheableMerchantSecret>
    ): MetricsBackendGateway {
        // The backend gateway gets the merchant secret memory cache alongside the API.
        return MetricsBackendGateway(sdkBackendApi, merchantMemCache, gatewayScope)
    }

    @Singleton
    @Provides
    internal open fun provideMetricsSenderFeature(
        schedulerGateway: SchedulerGateway,
        backendGateway: MetricsBackendGateway
    ): Feature<MetricsDispatchState, MetricsAction> {
        // Initial state, scope, the two gateways, the start delay and the backoff function are
        // passed positionally in this order.
        return MetricsSenderFeature(
            MetricsDispatchState.IdleState,
            featureScope,
            schedulerGateway,
            backendGateway,
            DELAY_START_SENDING_METRICS_MS,
            TIMEOUT_MS_BETWEEN_RETRIES
        )
    }

    @Singleton
    @Provides
    internal open fun provideMetricsSender(feature: Feature<MetricsDispatchState, MetricsAction>): MetricsSenderBoundary {
        return FeatureMetricsSender(feature)
    }

    companion object {

        /**
         * Delay before the sending of metrics starts.
         */
        internal const val DELAY_START_SENDING_METRICS_MS = 75

        /**
         * The timeout between retries if the metrics request fails, backing off with each retry:
         *
         *   1            => 5 seconds
         *   2            => 10 seconds
         *   3            => 1 Minute
         *   4            => 2 Minutes
         *   Anything more => 10 minutes
         *
         */
        private val TIMEOUT_MS_BETWEEN_RETRIES: (Int) -> Long = {
            when (it) {
                // Maps a retry count to a wait in milliseconds. Count 0 waits nothing. Counts 1 to
                // 4 give 5 s, 10 s, 60 s and 120 s. Any other value, for example 7, or any
                // negative count, falls to the else branch and gives 600,000 ms, which is 10
                // minutes.
                0 -> 0L
                1 -> 5000L
                2 -> 10000L
                3 -> 60000L
                4 -> 120000L
                else -> 600000L
            }
        }
    }
}
