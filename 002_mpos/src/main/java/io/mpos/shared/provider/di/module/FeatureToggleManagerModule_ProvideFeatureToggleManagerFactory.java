/*
 * Dagger factory for the FeatureToggleManager, scoped to ProviderScope. It holds two dependency
 * providers, one for a FeatureToggleManagerProvider and one for ProviderOptions. get() resolves
 * both, in that order, and hands them to the module's provideFeatureToggleManager, which builds
 * the manager. The static method of that name does the same step for callers with resolved values,
 * and both routes reject a null result with a NullPointerException.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.provider.ProviderOptions;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory implements Factory<FeatureToggleManager> {
  private final FeatureToggleManagerModule module;

  /**
   * This yields a FeatureToggleManagerProvider that serves as an input to the module method; it is
   * not the manager itself.
   */
  private final Provider<FeatureToggleManagerProvider> featureToggleManagerProvider;

  private final Provider<ProviderOptions> providerOptionsProvider;

  private FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory(
      FeatureToggleManagerModule module,
      Provider<FeatureToggleManagerProvider> featureToggleManagerProvider,
      Provider<ProviderOptions> providerOptionsProvider) {
    this.module = module;
    this.featureToggleManagerProvider = featureToggleManagerProvider;
    this.providerOptionsProvider = providerOptionsProvider;
  }

  @Override
  public FeatureToggleManager get() {
    // Both dependencies are fetched on every call and nothing is cached here, so keeping one
    // manager per ProviderScope depends on whoever holds this factory.
    return provideFeatureToggleManager(module, featureToggleManagerProvider.get(), providerOptionsProvider.get());
  }

  public static FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory create(
      FeatureToggleManagerModule module,
      Provider<FeatureToggleManagerProvider> featureToggleManagerProvider,
      Provider<ProviderOptions> providerOptionsProvider) {
    // The constructor is private, so create is the only way to obtain this factory.
    return new FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory(module, featureToggleManagerProvider, providerOptionsProvider);
  }

  public static FeatureToggleManager provideFeatureToggleManager(
      FeatureToggleManagerModule instance,
      FeatureToggleManagerProvider featureToggleManagerProvider,
      ProviderOptions providerOptions) {
    return Preconditions.checkNotNullFromProvides(instance.provideFeatureToggleManager(featureToggleManagerProvider, providerOptions));
  }
}
