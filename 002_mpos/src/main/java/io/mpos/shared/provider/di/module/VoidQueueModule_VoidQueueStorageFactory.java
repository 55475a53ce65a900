/*
 * Supplies a VoidQueueStorage for dependency injection by fetching the MposDatabaseProvider from
 * its provider and passing it to VoidQueueModule.voidQueueStorage. The methods get and static
 * voidQueueStorage share that path. Neither caches, so every get resolves the database provider
 * again and asks the module anew.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.processors.sydatra.VoidQueueStorage;
import io.mpos.shared.provider.MposDatabaseProvider;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VoidQueueModule_VoidQueueStorageFactory implements Factory<VoidQueueStorage> {
  private final VoidQueueModule module;

  private final Provider<MposDatabaseProvider> mposDatabaseProvider;

  // Only create calls this constructor. The provider is kept unresolved until get.
  private VoidQueueModule_VoidQueueStorageFactory(VoidQueueModule module,
      Provider<MposDatabaseProvider> mposDatabaseProvider) {
    this.module = module;
    this.mposDatabaseProvider = mposDatabaseProvider;
  }

  @Override
  public VoidQueueStorage get() {
    return voidQueueStorage(module, mposDatabaseProvider.get());
  }

  public static VoidQueueModule_VoidQueueStorageFactory create(VoidQueueModule module,
      Provider<MposDatabaseProvider> mposDatabaseProvider) {
    return new VoidQueueModule_VoidQueueStorageFactory(module, mposDatabaseProvider);
  }

  public static VoidQueueStorage voidQueueStorage(VoidQueueModule instance,
      MposDatabaseProvider mposDatabaseProvider) {
    // A null result from the module becomes a NullPointerException here instead of being returned
    // as storage.
    return Preconditions.checkNotNullFromProvides(instance.voidQueueStorage(mposDatabaseProvider));
  }
}
