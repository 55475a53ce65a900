/*
 * Assembles the FeatureToggleManagerProvider from five inputs: the merchant secret cache, the
 * toggle override cache, the SDK build type, the backend API and the toggle storage. Each get()
 * fetches all five from their providers in that order and passes them to the module method, whose
 * result is checked for null. The two caches have matching factories in CachesModule and the
 * storage has one in this module, all singleton-scoped. Under a caching component, every provider
 * built here therefore sees the same caches and storage.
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
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.featuretoggles.Storage;
import io.mpos.shared.helper.SdkBuildType;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory implements Factory<FeatureToggleManagerProvider> {
  private final FeatureToggleManagerProviderModule module;

  /**
   * String-keyed merchant secrets, the same type the CachesModule merchant factory builds.
   */
  private final Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  /**
   * Per-toggle Boolean overrides, matching the type CachesModule builds from the build type.
   */
  private final Provider<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider;

  /**
   * The same build type input that the override cache factory uses, so both can be configured from
   * one value.
   */
  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  private final Provider<SdkBackendApi> backendApiProvider;

  private final Provider<Storage> storageProvider;

  public FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory(
      FeatureToggleManagerProviderModule module,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider,
      Provider<SdkBuildType> sdkBuildTypeProvider, Provider<SdkBackendApi> backendApiProvider,
      Provider<Storage> storageProvider) {
    this.module = module;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
    this.overrideMemCacheProvider = overrideMemCacheProvider;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
    this.backendApiProvider = backendApiProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public FeatureToggleManagerProvider get() {
    // The two cache arguments cannot be swapped by mistake, because their key and value types
    // differ. An exception from an earlier provider stops the later ones from being asked.
    return provideFeatureToggleManagerProvider(module, merchantMemCacheProvider.get(), overrideMemCacheProvider.get(), sdkBuildTypeProvider.get(), backendApiProvider.get(), storageProvider.get());
  }

  public static FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory create(
      FeatureToggleManagerProviderModule module,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider,
      Provider<SdkBuildType> sdkBuildTypeProvider, Provider<SdkBackendApi> backendApiProvider,
      Provider<Storage> storageProvider) {
    return new FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory(module, merchantMemCacheProvider, overrideMemCacheProvider, sdkBuildTypeProvider, backendApiProvider, storageProvider);
  }

  public static FeatureToggleManagerProvider provideFeatureToggleManagerProvider(
      FeatureToggleManagerProviderModule instance,
      MemoryCache<String, CacheableMerchantSecret> merchantMemCache,
      MemoryCache<FeatureToggle, Boolean> overrideMemCache, SdkBuildType sdkBuildType,
      SdkBackendApi backendApi, Storage storage) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideFeatureToggleManagerProvider(merchantMemCache, overrideMemCache, sdkBuildType, backendApi, storage));
  }
}
