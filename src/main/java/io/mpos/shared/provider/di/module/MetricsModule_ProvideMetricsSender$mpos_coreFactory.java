/*
 * Exposes the metrics dispatch Feature, typed over MetricsDispatchState and MetricsAction, as a
 * MetricsSenderBoundary by passing it to MetricsModule.provideMetricsSender$mpos_core. The feature
 * is fetched from its provider only when get() runs, and the module's result is null-checked. The
 * factory keeps no sender, so each get() call asks the module again.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.MetricsAction;
import io.mpos.core.common.obfuscated.MetricsDispatchState;
import io.mpos.feature.Feature;
import io.mpos.shared.metrics.MetricsSenderBoundary;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MetricsModule_ProvideMetricsSender$mpos_coreFactory implements Factory<MetricsSenderBoundary> {
  private final MetricsModule module;

  // Supplies the Feature that the sender is built from; its type matches what the
  // ProvideMetricsSenderFeature factory returns.
  private final Provider<Feature<MetricsDispatchState, MetricsAction>> featureProvider;

  public MetricsModule_ProvideMetricsSender$mpos_coreFactory(MetricsModule module,
      Provider<Feature<MetricsDispatchState, MetricsAction>> featureProvider) {
    this.module = module;
    this.featureProvider = featureProvider;
  }

  @Override
  public MetricsSenderBoundary get() {
    return provideMetricsSender$mpos_core(module, featureProvider.get());
  }

  public static MetricsModule_ProvideMetricsSender$mpos_coreFactory create(MetricsModule module,
      Provider<Feature<MetricsDispatchState, MetricsAction>> featureProvider) {
    return new MetricsModule_ProvideMetricsSender$mpos_coreFactory(module, featureProvider);
  }

  public static MetricsSenderBoundary provideMetricsSender$mpos_core(MetricsModule instance,
      Feature<MetricsDispatchState, MetricsAction> feature) {
    // A null sender from the module fails here with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideMetricsSender$mpos_core(feature));
  }
}
