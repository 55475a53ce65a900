/*
 * Produces the FeatureToggleManager bound under the Initial qualifier and ProviderScope, by asking
 * the module to combine a FeatureToggleManagerProvider with the ProviderOptions. Both inputs come
 * from their providers at each get(), in that order, and go straight to
 * provideFeatureToggleManager. The first input has the same type that the singleton-scoped
 * FeatureToggleManagerProvider factory in this package builds.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.provider.ProviderOptions;

import javax.inject.Provider;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata("io.mpos.shared.provider.di.Initial")
@DaggerGenerated
public final class FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory implements Factory<FeatureToggleManager> {
  private final FeatureToggleManagerModule module;

  /**
   * The manager provider is requested at each get(); whether repeated calls see one instance
   * depends on that binding's scope.
   */
  private final Provider<FeatureToggleManagerProvider> featureToggleManagerProvider;

  /**
   * ProviderOptions are requested from this provider at each get(), not captured when the factory
   * is built.
   */
  private final Provider<ProviderOptions> providerOptionsProvider;

  public FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory(
      FeatureToggleManagerModule module,
      Provider<FeatureToggleManagerProvider> featureToggleManagerProvider,
      Provider<ProviderOptions> providerOptionsProvider) {
    this.module = module;
    this.featureToggleManagerProvider = featureToggleManagerProvider;
    this.providerOptionsProvider = providerOptionsProvider;
  }

  @Override
  public FeatureToggleManager get() {
    return provideFeatureToggleManager(module, featureToggleManagerProvider.get(), providerOptionsProvider.get());
  }

  public static FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory create(
      FeatureToggleManagerModule module,
      Provider<FeatureToggleManagerProvider> featureToggleManagerProvider,
      Provider<ProviderOptions> providerOptionsProvider) {
    return new FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory(module, featureToggleManagerProvider, providerOptionsProvider);
  }

  public static FeatureToggleManager provideFeatureToggleManager(FeatureToggleManagerModule instance,
      FeatureToggleManagerProvider featureToggleManagerProvider,
      ProviderOptions providerOptions) {
    // A null manager is rejected with NullPointerException, so the Initial-qualified binding is
    // never null.
    return Preconditions.checkNotNullFromProvides(instance.provideFeatureToggleManager(featureToggleManagerProvider, providerOptions));
  }
}
