/*
 * Builds the metrics dispatch Feature over MetricsDispatchState and MetricsAction from a
 * SchedulerGateway and a MetricsBackendGateway. get() resolves the scheduler first and the backend
 * gateway second, hands both to MetricsModule.provideMetricsSenderFeature$mpos_core and
 * null-checks the result. Its output type is the input of the ProvideMetricsSender factory. Its
 * two inputs match the outputs of the ProvideSchedulerGateway and ProvideMetricsBackendGateway
 * factories. Together the four types form a chain: scheduler and backend gateway, then feature,
 * then sender.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.MetricsAction;
import io.mpos.core.common.obfuscated.MetricsBackendGateway;
import io.mpos.core.common.obfuscated.MetricsDispatchState;
import io.mpos.core.common.obfuscated.SchedulerGateway;
import io.mpos.feature.Feature;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory implements Factory<Feature<MetricsDispatchState, MetricsAction>> {
  private final MetricsModule module;

  // Queried first in get(), before backendGatewayProvider, because arguments are evaluated left to
  // right.
  private final Provider<SchedulerGateway> schedulerGatewayProvider;

  private final Provider<MetricsBackendGateway> backendGatewayProvider;

  public MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory(MetricsModule module,
      Provider<SchedulerGateway> schedulerGatewayProvider,
      Provider<MetricsBackendGateway> backendGatewayProvider) {
    this.module = module;
    this.schedulerGatewayProvider = schedulerGatewayProvider;
    this.backendGatewayProvider = backendGatewayProvider;
  }

  @Override
  public Feature<MetricsDispatchState, MetricsAction> get() {
    return provideMetricsSenderFeature$mpos_core(module, schedulerGatewayProvider.get(), backendGatewayProvider.get());
  }

  public static MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory create(
      MetricsModule module, Provider<SchedulerGateway> schedulerGatewayProvider,
      Provider<MetricsBackendGateway> backendGatewayProvider) {
    return new MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory(module, schedulerGatewayProvider, backendGatewayProvider);
  }

  public static Feature<MetricsDispatchState, MetricsAction> provideMetricsSenderFeature$mpos_core(
      MetricsModule instance, SchedulerGateway schedulerGateway,
      MetricsBackendGateway backendGateway) {
    // NullPointerException is thrown here if the module returns null, so a missing feature
    // surfaces when the binding is resolved rather than when metrics are first sent.
    return Preconditions.checkNotNullFromProvides(instance.provideMetricsSenderFeature$mpos_core(schedulerGateway, backendGateway));
  }
}
