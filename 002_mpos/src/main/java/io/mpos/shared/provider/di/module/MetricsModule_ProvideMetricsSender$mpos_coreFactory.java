/*
 * Supplies the MetricsSenderBoundary by passing a Feature typed on MetricsSendState and
 * MetricsAction to the module's provideMetricsSender$mpos_core method. The feature arrives through
 * its own provider and is resolved on every get(). Apart from the module and that provider, this
 * class holds no state.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.MetricsAction;
import io.mpos.core.common.obfuscated.MetricsSendState;
import io.mpos.feature.Feature;
import io.mpos.shared.metrics.MetricsSenderBoundary;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class MetricsModule_ProvideMetricsSender$mpos_coreFactory implements Factory<MetricsSenderBoundary> {
  private final MetricsModule module;

  /**
   * Provider of the state-and-action Feature that the sender is built on; its type must match the
   * Feature binding exactly, including both type arguments.
   */
  private final Provider<Feature<MetricsSendState, MetricsAction>> featureProvider;

  private MetricsModule_ProvideMetricsSender$mpos_coreFactory(MetricsModule module, Provider<Feature<MetricsSendState, MetricsAction>> featureProvider) {
    this.module = module;
    this.featureProvider = featureProvider;
  }

  @Override
  public MetricsSenderBoundary get() {
    // Resolves the feature first, then lets the module build the sender from it; no sender is kept
    // between calls.
    return provideMetricsSender$mpos_core(module, featureProvider.get());
  }

  public static MetricsModule_ProvideMetricsSender$mpos_coreFactory create(MetricsModule module, Provider<Feature<MetricsSendState, MetricsAction>> featureProvider) {
    return new MetricsModule_ProvideMetricsSender$mpos_coreFactory(module, featureProvider);
  }

  /**
   * Proxies {@link MetricsModule#provideMetricsSender$mpos_core(Feature)}.
   */
  public static MetricsSenderBoundary provideMetricsSender$mpos_core(MetricsModule instance, Feature<MetricsSendState, MetricsAction> feature) {
    // Throws a NullPointerException when the module returns no sender.
    return Preconditions.checkNotNullFromProvides(instance.provideMetricsSender$mpos_core(feature));
  }
}
