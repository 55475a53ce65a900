/*
 * Builds the HTTP ServiceWrapper from the SDK build type and an OkHttpClient source. Unlike the
 * other factories here, it does not resolve the client itself. The module receives the
 * Provider<OkHttpClient> and decides when, and how often, to call it.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.shared.helper.SdkBuildType;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class HttpServiceWrapperModule_HttpServiceWrapperFactory implements Factory<ServiceWrapper> {
  private final HttpServiceWrapperModule module;

  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  /**
   * Kept as a provider rather than a resolved client, so neither building this factory nor calling
   * get() creates an OkHttpClient on its own.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public HttpServiceWrapperModule_HttpServiceWrapperFactory(HttpServiceWrapperModule module,
      Provider<SdkBuildType> sdkBuildTypeProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ServiceWrapper get() {
    // The build type is fetched on every get(), not at construction. The client provider is passed
    // on as it is, so the module builds the client inside its SSL failure handling.
    return httpServiceWrapper(module, sdkBuildTypeProvider.get(), okHttpClientProvider);
  }

  public static HttpServiceWrapperModule_HttpServiceWrapperFactory create(
      HttpServiceWrapperModule module, Provider<SdkBuildType> sdkBuildTypeProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new HttpServiceWrapperModule_HttpServiceWrapperFactory(module, sdkBuildTypeProvider, okHttpClientProvider);
  }

  public static ServiceWrapper httpServiceWrapper(HttpServiceWrapperModule instance,
      SdkBuildType sdkBuildType, Provider<OkHttpClient> okHttpClient) {
    // Throws NullPointerException if the module returns a null wrapper; the client provider itself
    // is passed through unresolved and unchecked.
    return Preconditions.checkNotNullFromProvides(instance.httpServiceWrapper(sdkBuildType, okHttpClient));
  }
}
