/*
 * Supplies the Storage object used for feature toggles by calling the module's storage() method,
 * which takes no dependencies. create() wraps one module instance. Each get() then calls storage()
 * again, and this class keeps nothing between calls.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.featuretoggles.Storage;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class FeatureToggleManagerProviderModule_StorageFactory implements Factory<Storage> {
  private final FeatureToggleManagerProviderModule module;

  private FeatureToggleManagerProviderModule_StorageFactory(FeatureToggleManagerProviderModule module) {
    this.module = module;
  }

  @Override
  public Storage get() {
    return storage(module);
  }

  public static FeatureToggleManagerProviderModule_StorageFactory create(FeatureToggleManagerProviderModule module) {
    return new FeatureToggleManagerProviderModule_StorageFactory(module);
  }

  /**
   * Proxies {@link FeatureToggleManagerProviderModule#storage()}.
   */
  public static Storage storage(FeatureToggleManagerProviderModule instance) {
    // A null Storage from the module is rejected here with a NullPointerException instead of being
    // passed on to whatever depends on it.
    return Preconditions.checkNotNullFromProvides(instance.storage());
  }
}
