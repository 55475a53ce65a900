/*
 * Assembles the OkHttpClient binding from four dependencies: the interceptor list, a Profiler, a
 * single JWT authentication interceptor and an AssetsHandler. Each comes from its own Provider and
 * is fetched only when get() runs. All four are then handed to the module's provideOkHttpClient,
 * whose result is null-checked. The factory stores no client, so every get() call asks the module
 * for one again.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Profiler;

import java.util.List;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Singleton scope and the Named qualifier are recorded here as metadata only; nothing in this
 * class caches an instance or applies the qualifier itself.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HttpServiceWrapperModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final HttpServiceWrapperModule module;

  private final Provider<List<Interceptor>> interceptorsProvider;

  private final Provider<Profiler> profilerProvider;

  // Typed as a bare Interceptor, so it is a binding separate from the interceptor list and reaches
  // the module as its own argument.
  private final Provider<Interceptor> jwtAuthenticationInterceptorProvider;

  private final Provider<AssetsHandler> assetsHandlerProvider;

  public HttpServiceWrapperModule_ProvideOkHttpClientFactory(HttpServiceWrapperModule module,
      Provider<List<Interceptor>> interceptorsProvider, Provider<Profiler> profilerProvider,
      Provider<Interceptor> jwtAuthenticationInterceptorProvider,
      Provider<AssetsHandler> assetsHandlerProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
    this.profilerProvider = profilerProvider;
    this.jwtAuthenticationInterceptorProvider = jwtAuthenticationInterceptorProvider;
    this.assetsHandlerProvider = assetsHandlerProvider;
  }

  @Override
  public OkHttpClient get() {
    // Arguments are evaluated left to right, so the interceptor list is resolved before the
    // profiler, the JWT interceptor and the assets handler on every call.
    return provideOkHttpClient(module, interceptorsProvider.get(), profilerProvider.get(), jwtAuthenticationInterceptorProvider.get(), assetsHandlerProvider.get());
  }

  public static HttpServiceWrapperModule_ProvideOkHttpClientFactory create(
      HttpServiceWrapperModule module, Provider<List<Interceptor>> interceptorsProvider,
      Provider<Profiler> profilerProvider,
      Provider<Interceptor> jwtAuthenticationInterceptorProvider,
      Provider<AssetsHandler> assetsHandlerProvider) {
    return new HttpServiceWrapperModule_ProvideOkHttpClientFactory(module, interceptorsProvider, profilerProvider, jwtAuthenticationInterceptorProvider, assetsHandlerProvider);
  }

  public static OkHttpClient provideOkHttpClient(HttpServiceWrapperModule instance,
      List<Interceptor> interceptors, Profiler profiler, Interceptor jwtAuthenticationInterceptor,
      AssetsHandler assetsHandler) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(interceptors, profiler, jwtAuthenticationInterceptor, assetsHandler));
  }
}
