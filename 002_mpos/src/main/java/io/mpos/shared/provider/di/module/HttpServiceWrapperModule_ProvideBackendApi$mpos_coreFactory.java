/*
 * Exposes a SydatraBackendApi as the SdkBackendApi by passing it to the module's
 * provideBackendApi$mpos_core method. create() stores the module and the provider. Each get() then
 * obtains the SydatraBackendApi anew and delegates to the static proxy, which rejects a null
 * result.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.core.common.obfuscated.SydatraBackendApi;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory implements Factory<SdkBackendApi> {
  private final HttpServiceWrapperModule module;

  /**
   * Source of the concrete API object the module turns into an SdkBackendApi; it is resolved once
   * per get(), not at construction.
   */
  private final Provider<SydatraBackendApi> sydatraBackendApiProvider;

  private HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory(HttpServiceWrapperModule module, Provider<SydatraBackendApi> sydatraBackendApiProvider) {
    this.module = module;
    this.sydatraBackendApiProvider = sydatraBackendApiProvider;
  }

  @Override
  public SdkBackendApi get() {
    return provideBackendApi$mpos_core(module, sydatraBackendApiProvider.get());
  }

  public static HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory create(HttpServiceWrapperModule module, Provider<SydatraBackendApi> sydatraBackendApiProvider) {
    return new HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory(module, sydatraBackendApiProvider);
  }

  /**
   * Proxies {@link HttpServiceWrapperModule#provideBackendApi$mpos_core(SydatraBackendApi)}.
   */
  public static SdkBackendApi provideBackendApi$mpos_core(HttpServiceWrapperModule instance, SydatraBackendApi sydatraBackendApi) {
    // Because the module's return value is checked here, a null surfaces as a NullPointerException
    // when the SdkBackendApi is requested, not later at its first use.
    return Preconditions.checkNotNullFromProvides(instance.provideBackendApi$mpos_core(sydatraBackendApi));
  }
}
