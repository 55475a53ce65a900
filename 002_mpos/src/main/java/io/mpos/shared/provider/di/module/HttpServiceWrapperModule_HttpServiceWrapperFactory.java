/*
 * Builds the BackendServiceContext by passing the SDK build type and an OkHttpClient, each drawn
 * from its own provider, to the module's httpServiceWrapper method. get() resolves both inputs on
 * every call and delegates to the static proxy. The proxy enforces a non-null result. This class
 * keeps no BackendServiceContext between calls, so whether callers share one depends on how the
 * factory is used.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.BackendServiceContext;
import io.mpos.shared.helper.SdkBuildType;

import okhttp3.OkHttpClient;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class HttpServiceWrapperModule_HttpServiceWrapperFactory implements Factory<BackendServiceContext> {
  private final HttpServiceWrapperModule module;

  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private HttpServiceWrapperModule_HttpServiceWrapperFactory(HttpServiceWrapperModule module, Provider<SdkBuildType> sdkBuildTypeProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public BackendServiceContext get() {
    // The build type is resolved before the client, so if building the client fails, the build
    // type has already been obtained and the module method does not run.
    return httpServiceWrapper(module, sdkBuildTypeProvider.get(), okHttpClientProvider.get());
  }

  public static HttpServiceWrapperModule_HttpServiceWrapperFactory create(HttpServiceWrapperModule module, Provider<SdkBuildType> sdkBuildTypeProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new HttpServiceWrapperModule_HttpServiceWrapperFactory(module, sdkBuildTypeProvider, okHttpClientProvider);
  }

  /**
   * Proxies {@link HttpServiceWrapperModule#httpServiceWrapper(SdkBuildType, OkHttpClient)}.
   */
  public static BackendServiceContext httpServiceWrapper(HttpServiceWrapperModule instance, SdkBuildType sdkBuildType, OkHttpClient okHttpClient) {
    // Throws a NullPointerException when httpServiceWrapper returns null, so the failure shows at
    // injection time rather than at the first backend request.
    return Preconditions.checkNotNullFromProvides(instance.httpServiceWrapper(sdkBuildType, okHttpClient));
  }
}
