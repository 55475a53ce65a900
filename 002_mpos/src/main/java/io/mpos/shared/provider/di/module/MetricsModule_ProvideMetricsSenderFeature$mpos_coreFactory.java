/*
 * Assembles the metrics-sending Feature, typed on MetricsSendState and MetricsAction, from a
 * SchedulerGateway and a MetricsGateway through the module's provideMetricsSenderFeature$mpos_core
 * method. Its output type matches the Feature input of the sender binding, and its inputs match
 * the types of the scheduler and backend gateway bindings. get() resolves the scheduler first and
 * the gateway second, then delegates to the static proxy.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.MetricsAction;
import io.mpos.core.common.obfuscated.MetricsGateway;
import io.mpos.core.common.obfuscated.MetricsSendState;
import io.mpos.core.common.obfuscated.SchedulerGateway;
import io.mpos.feature.Feature;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory implements Factory<Feature<MetricsSendState, MetricsAction>> {
  private final MetricsModule module;

  /**
   * The scheduler gateway is passed as the module method's first argument.
   */
  private final Provider<SchedulerGateway> schedulerGatewayProvider;

  /**
   * Named backendGatewayProvider but typed MetricsGateway; it supplies the second argument of the
   * module method.
   */
  private final Provider<MetricsGateway> backendGatewayProvider;

  private MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory(MetricsModule module, Provider<SchedulerGateway> schedulerGatewayProvider, Provider<MetricsGateway> backendGatewayProvider) {
    this.module = module;
    this.schedulerGatewayProvider = schedulerGatewayProvider;
    this.backendGatewayProvider = backendGatewayProvider;
  }

  @Override
  public Feature<MetricsSendState, MetricsAction> get() {
    // Both gateways are obtained on each call, in argument order, so a failure in the scheduler
    // provider stops the call before the metrics gateway is requested.
    return provideMetricsSenderFeature$mpos_core(module, schedulerGatewayProvider.get(), backendGatewayProvider.get());
  }

  public static MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory create(MetricsModule module, Provider<SchedulerGateway> schedulerGatewayProvider, Provider<MetricsGateway> backendGatewayProvider) {
    return new MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory(module, schedulerGatewayProvider, backendGatewayProvider);
  }

  /**
   * Proxies {@link MetricsModule#provideMetricsSenderFeature$mpos_core(SchedulerGateway, MetricsGateway)}.
   */
  public static Feature<MetricsSendState, MetricsAction> provideMetricsSenderFeature$mpos_core(MetricsModule instance, SchedulerGateway schedulerGateway, MetricsGateway backendGateway) {
    // A null Feature from the module is rejected here with a NullPointerException, before it can
    // reach the sender that is built on it.
    return Preconditions.checkNotNullFromProvides(instance.provideMetricsSenderFeature$mpos_core(schedulerGateway, backendGateway));
  }
}
