/*
 * Supplies a FeatureToggleManagerProvider by collecting four dependencies from their providers and
 * handing them, with the module instance, to the module's provideFeatureToggleManagerProvider
 * method. The constructor is private, so create() is the only way to build the factory. After
 * that, each get() call resolves all four inputs and passes them to the static proxy. Code that
 * already holds the four values can call the proxy directly. This class stores no result, so every
 * get() asks each provider again and runs the module method anew. The ScopeMetadata string records
 * that the binding belongs to ProviderScope.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.MemoryCache;
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.featuretoggles.Storage;
import io.mpos.shared.helper.SdkBuildType;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory implements Factory<FeatureToggleManagerProvider> {
  private final FeatureToggleManagerProviderModule module;

  /**
   * The toggle-to-Boolean memory cache handed to the module; it is fetched from this provider on
   * every get() rather than held in a field.
   */
  private final Provider<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider;

  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  private final Provider<SdkBackendApi> backendApiProvider;

  private final Provider<Storage> storageProvider;

  private FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory(FeatureToggleManagerProviderModule module, Provider<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider, Provider<SdkBuildType> sdkBuildTypeProvider, Provider<SdkBackendApi> backendApiProvider, Provider<Storage> storageProvider) {
    this.module = module;
    this.overrideMemCacheProvider = overrideMemCacheProvider;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
    this.backendApiProvider = backendApiProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public FeatureToggleManagerProvider get() {
    // Java evaluates arguments left to right, so the memory cache is fetched first and the storage
    // last; if any provider throws, the module method is never reached.
    return provideFeatureToggleManagerProvider(module, overrideMemCacheProvider.get(), sdkBuildTypeProvider.get(), backendApiProvider.get(), storageProvider.get());
  }

  public static FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory create(FeatureToggleManagerProviderModule module, Provider<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider, Provider<SdkBuildType> sdkBuildTypeProvider, Provider<SdkBackendApi> backendApiProvider, Provider<Storage> storageProvider) {
    return new FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory(module, overrideMemCacheProvider, sdkBuildTypeProvider, backendApiProvider, storageProvider);
  }

  /**
   * Proxies {@link FeatureToggleManagerProviderModule#provideFeatureToggleManagerProvider(MemoryCache, SdkBuildType, SdkBackendApi, Storage)}.
   */
  public static FeatureToggleManagerProvider provideFeatureToggleManagerProvider(FeatureToggleManagerProviderModule instance, MemoryCache<FeatureToggle, Boolean> overrideMemCache, SdkBuildType sdkBuildType, SdkBackendApi backendApi, Storage storage) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so
    // get() never hands a null provider to its callers.
    return Preconditions.checkNotNullFromProvides(instance.provideFeatureToggleManagerProvider(overrideMemCache, sdkBuildType, backendApi, storage));
  }
}
