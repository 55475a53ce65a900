/*
 * Supplies the MposDatabaseProvider by passing a PlatformToolkit, taken from its provider, to
 * PersistenceModule.mposDatabaseProvider. The toolkit is resolved only when get() runs, not when
 * the factory is created.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.PlatformToolkit;
import io.mpos.shared.provider.MposDatabaseProvider;

/**
 * MposDatabaseProvider is marked Singleton, whereas the PlatformToolkit factory in this package
 * has no scope. This factory itself does not cache either value.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PersistenceModule_MposDatabaseProviderFactory implements Factory<MposDatabaseProvider> {
  private final PersistenceModule module;

  private final Provider<PlatformToolkit> platformToolkitProvider;

  private PersistenceModule_MposDatabaseProviderFactory(PersistenceModule module,
      Provider<PlatformToolkit> platformToolkitProvider) {
    this.module = module;
    this.platformToolkitProvider = platformToolkitProvider;
  }

  @Override
  public MposDatabaseProvider get() {
    // Each call resolves the toolkit again before delegating to the module.
    return mposDatabaseProvider(module, platformToolkitProvider.get());
  }

  public static PersistenceModule_MposDatabaseProviderFactory create(PersistenceModule module,
      Provider<PlatformToolkit> platformToolkitProvider) {
    return new PersistenceModule_MposDatabaseProviderFactory(module, platformToolkitProvider);
  }

  public static MposDatabaseProvider mposDatabaseProvider(PersistenceModule instance,
      PlatformToolkit platformToolkit) {
    // Throws NullPointerException if the module returns null, so the database provider is never
    // null for its consumers.
    return Preconditions.checkNotNullFromProvides(instance.mposDatabaseProvider(platformToolkit));
  }
}
