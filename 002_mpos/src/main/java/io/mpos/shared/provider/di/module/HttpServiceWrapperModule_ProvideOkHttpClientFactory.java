/*
 * Builds the OkHttpClient from a list of OkHttp interceptors and an AuthJwtBoundary, passing both
 * to the module's provideOkHttpClient method. get() resolves the interceptor list first and the
 * auth boundary second, then delegates to the static proxy. This class keeps no client between
 * calls.
 */
package io.mpos.shared.provider.di.module;

import com.pelvinex.auth.AuthJwtBoundary;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class HttpServiceWrapperModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final HttpServiceWrapperModule module;

  private final Provider<List<Interceptor>> interceptorsProvider;

  private final Provider<AuthJwtBoundary> authJwtBoundaryProvider;

  private HttpServiceWrapperModule_ProvideOkHttpClientFactory(HttpServiceWrapperModule module, Provider<List<Interceptor>> interceptorsProvider, Provider<AuthJwtBoundary> authJwtBoundaryProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
    this.authJwtBoundaryProvider = authJwtBoundaryProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each call resolves both inputs again, so this class returns whatever the module builds on
    // that call; repeated get() calls can yield distinct clients.
    return provideOkHttpClient(module, interceptorsProvider.get(), authJwtBoundaryProvider.get());
  }

  public static HttpServiceWrapperModule_ProvideOkHttpClientFactory create(HttpServiceWrapperModule module, Provider<List<Interceptor>> interceptorsProvider, Provider<AuthJwtBoundary> authJwtBoundaryProvider) {
    return new HttpServiceWrapperModule_ProvideOkHttpClientFactory(module, interceptorsProvider, authJwtBoundaryProvider);
  }

  /**
   * Proxies {@link HttpServiceWrapperModule#provideOkHttpClient(List, AuthJwtBoundary)}.
   */
  public static OkHttpClient provideOkHttpClient(HttpServiceWrapperModule instance, List<Interceptor> interceptors, AuthJwtBoundary authJwtBoundary) {
    // A null client from provideOkHttpClient raises a NullPointerException here instead of
    // reaching the components that send HTTP requests.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(interceptors, authJwtBoundary));
  }
}
