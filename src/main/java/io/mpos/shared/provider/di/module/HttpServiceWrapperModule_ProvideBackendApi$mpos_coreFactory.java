/*
 * Builds the SdkBackendApi binding by taking an HttpSdkBackendApi from its provider and passing it
 * to the module's provideBackendApi$mpos_core. Callers then receive the backend API through its
 * interface type. The provider is read lazily, inside get() and never in the constructor, and the
 * module's result is null-checked before it is returned.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.core.common.obfuscated.HttpSdkBackendApi;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory implements Factory<SdkBackendApi> {
  private final HttpServiceWrapperModule module;

  // Queried once per get() call, so its own scoping decides whether the same HttpSdkBackendApi
  // reaches the module each time.
  private final Provider<HttpSdkBackendApi> sydatraBackendApiProvider;

  public HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory(HttpServiceWrapperModule module,
      Provider<HttpSdkBackendApi> sydatraBackendApiProvider) {
    this.module = module;
    this.sydatraBackendApiProvider = sydatraBackendApiProvider;
  }

  @Override
  public SdkBackendApi get() {
    return provideBackendApi$mpos_core(module, sydatraBackendApiProvider.get());
  }

  public static HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory create(
      HttpServiceWrapperModule module, Provider<HttpSdkBackendApi> sydatraBackendApiProvider) {
    return new HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory(module, sydatraBackendApiProvider);
  }

  public static SdkBackendApi provideBackendApi$mpos_core(HttpServiceWrapperModule instance,
      HttpSdkBackendApi sydatraBackendApi) {
    // A null from the module method fails here with NullPointerException instead of reaching
    // injection sites.
    return Preconditions.checkNotNullFromProvides(instance.provideBackendApi$mpos_core(sydatraBackendApi));
  }
}
