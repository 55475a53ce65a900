/*
 * Supplies the SchedulerGateway from the module's provideSchedulerGateway$mpos_core method, which
 * takes no inputs. Each get() calls the module again. The static proxy rejects a null result with
 * a NullPointerException.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.SchedulerGateway;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class MetricsModule_ProvideSchedulerGateway$mpos_coreFactory implements Factory<SchedulerGateway> {
  private final MetricsModule module;

  private MetricsModule_ProvideSchedulerGateway$mpos_coreFactory(MetricsModule module) {
    this.module = module;
  }

  @Override
  public SchedulerGateway get() {
    return provideSchedulerGateway$mpos_core(module);
  }

  public static MetricsModule_ProvideSchedulerGateway$mpos_coreFactory create(MetricsModule module) {
    return new MetricsModule_ProvideSchedulerGateway$mpos_coreFactory(module);
  }

  /**
   * Proxies {@link MetricsModule#provideSchedulerGateway$mpos_core()}.
   */
  public static SchedulerGateway provideSchedulerGateway$mpos_core(MetricsModule instance) {
    // The only check applied is non-null; any other validation of the gateway is left to the
    // module.
    return Preconditions.checkNotNullFromProvides(instance.provideSchedulerGateway$mpos_core());
  }
}
