/*
 * Supplies the SchedulerGateway binding straight from
 * MetricsModule.provideSchedulerGateway$mpos_core, with no other dependencies, and rejects a null
 * result. get() and the static method share one path. Because the factory stores no gateway, each
 * get() asks the module again.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.SchedulerGateway;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MetricsModule_ProvideSchedulerGateway$mpos_coreFactory implements Factory<SchedulerGateway> {
  private final MetricsModule module;

  public MetricsModule_ProvideSchedulerGateway$mpos_coreFactory(MetricsModule module) {
    this.module = module;
  }

  @Override
  public SchedulerGateway get() {
    return provideSchedulerGateway$mpos_core(module);
  }

  public static MetricsModule_ProvideSchedulerGateway$mpos_coreFactory create(MetricsModule module) {
    return new MetricsModule_ProvideSchedulerGateway$mpos_coreFactory(module);
  }

  public static SchedulerGateway provideSchedulerGateway$mpos_core(MetricsModule instance) {
    // Throws NullPointerException if the module returns null, so the gap appears where the binding
    // is resolved.
    return Preconditions.checkNotNullFromProvides(instance.provideSchedulerGateway$mpos_core());
  }
}
