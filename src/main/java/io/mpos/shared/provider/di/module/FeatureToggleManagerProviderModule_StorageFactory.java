/*
 * Supplies the feature toggle Storage from the module's storage method with no inputs, calling it
 * again on each get(). The singleton scope recorded above lets the toggle manager provider and any
 * other user share one store when the component caches it.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.featuretoggles.Storage;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class FeatureToggleManagerProviderModule_StorageFactory implements Factory<Storage> {
  private final FeatureToggleManagerProviderModule module;

  public FeatureToggleManagerProviderModule_StorageFactory(
      FeatureToggleManagerProviderModule module) {
    this.module = module;
  }

  @Override
  public Storage get() {
    return storage(module);
  }

  public static FeatureToggleManagerProviderModule_StorageFactory create(
      FeatureToggleManagerProviderModule module) {
    return new FeatureToggleManagerProviderModule_StorageFactory(module);
  }

  public static Storage storage(FeatureToggleManagerProviderModule instance) {
    // Null storage fails here with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.storage());
  }
}
