/*
 * Supplies the MetricsGateway by handing the SdkBackendApi to the module's
 * provideMetricsBackendGateway$mpos_core method. create() fixes the module and the provider. Each
 * get() then resolves the backend API before delegating to the static proxy. The proxy throws a
 * NullPointerException if the module returns null. No gateway is kept in this class.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.core.common.obfuscated.MetricsGateway;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory implements Factory<MetricsGateway> {
  private final MetricsModule module;

  private final Provider<SdkBackendApi> sdkBackendApiProvider;

  private MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory(MetricsModule module, Provider<SdkBackendApi> sdkBackendApiProvider) {
    this.module = module;
    this.sdkBackendApiProvider = sdkBackendApiProvider;
  }

  @Override
  public MetricsGateway get() {
    // The backend API is resolved on every call, so the gateway is always built over whatever
    // SdkBackendApi the provider returns at that moment.
    return provideMetricsBackendGateway$mpos_core(module, sdkBackendApiProvider.get());
  }

  public static MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory create(MetricsModule module, Provider<SdkBackendApi> sdkBackendApiProvider) {
    return new MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory(module, sdkBackendApiProvider);
  }

  /**
   * Proxies {@link MetricsModule#provideMetricsBackendGateway$mpos_core(SdkBackendApi)}.
   */
  public static MetricsGateway provideMetricsBackendGateway$mpos_core(MetricsModule instance, SdkBackendApi sdkBackendApi) {
    // Null check on the module's result; an exception here means the module produced no gateway.
    return Preconditions.checkNotNullFromProvides(instance.provideMetricsBackendGateway$mpos_core(sdkBackendApi));
  }
}
