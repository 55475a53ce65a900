/*
 * Produces the MetricsBackendGateway binding from an SdkBackendApi and an in-memory cache of
 * CacheableMerchantSecret values keyed by String. get() resolves both providers and passes them to
 * MetricsModule.provideMetricsBackendGateway$mpos_core, then null-checks the result. The
 * constructor only stores the providers and resolves nothing.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.MetricsBackendGateway;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory implements Factory<MetricsBackendGateway> {
  private final MetricsModule module;

  private final Provider<SdkBackendApi> sdkBackendApiProvider;

  // Keyed by String with CacheableMerchantSecret values; this factory only passes the cache
  // through and never reads or writes it.
  private final Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  public MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory(MetricsModule module,
      Provider<SdkBackendApi> sdkBackendApiProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider) {
    this.module = module;
    this.sdkBackendApiProvider = sdkBackendApiProvider;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
  }

  @Override
  public MetricsBackendGateway get() {
    // Java evaluates arguments left to right, so sdkBackendApiProvider is queried before
    // merchantMemCacheProvider on every call.
    return provideMetricsBackendGateway$mpos_core(module, sdkBackendApiProvider.get(), merchantMemCacheProvider.get());
  }

  public static MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory create(
      MetricsModule module, Provider<SdkBackendApi> sdkBackendApiProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider) {
    return new MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory(module, sdkBackendApiProvider, merchantMemCacheProvider);
  }

  public static MetricsBackendGateway provideMetricsBackendGateway$mpos_core(MetricsModule instance,
      SdkBackendApi sdkBackendApi,
      MemoryCache<String, CacheableMerchantSecret> merchantMemCache) {
    // Throws NullPointerException if the module returns null, so a missing gateway fails at
    // resolution rather than at first use.
    return Preconditions.checkNotNullFromProvides(instance.provideMetricsBackendGateway$mpos_core(sdkBackendApi, merchantMemCache));
  }
}
