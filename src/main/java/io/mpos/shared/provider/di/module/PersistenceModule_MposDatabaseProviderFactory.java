/*
 * Supplies MposDatabaseProvider by resolving a PlatformToolkit from its provider, handing it to
 * PersistenceModule.mposDatabaseProvider and checking that the result is not null. The toolkit is
 * fetched only when get() is called, not when the factory is created.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.PlatformToolkit;
import io.mpos.shared.provider.MposDatabaseProvider;

import javax.inject.Provider;

/**
 * Singleton scope is metadata only. This class caches nothing, so every get() resolves the toolkit
 * and calls the module again.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class PersistenceModule_MposDatabaseProviderFactory implements Factory<MposDatabaseProvider> {
  private final PersistenceModule module;

  private final Provider<PlatformToolkit> platformToolkitProvider;

  public PersistenceModule_MposDatabaseProviderFactory(PersistenceModule module,
      Provider<PlatformToolkit> platformToolkitProvider) {
    this.module = module;
    this.platformToolkitProvider = platformToolkitProvider;
  }

  @Override
  public MposDatabaseProvider get() {
    return mposDatabaseProvider(module, platformToolkitProvider.get());
  }

  public static PersistenceModule_MposDatabaseProviderFactory create(PersistenceModule module,
      Provider<PlatformToolkit> platformToolkitProvider) {
    return new PersistenceModule_MposDatabaseProviderFactory(module, platformToolkitProvider);
  }

  public static MposDatabaseProvider mposDatabaseProvider(PersistenceModule instance,
      PlatformToolkit platformToolkit) {
    // A null from the module method ends in a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.mposDatabaseProvider(platformToolkit));
  }
}
