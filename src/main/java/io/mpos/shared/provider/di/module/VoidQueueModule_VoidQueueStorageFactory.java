/*
 * Supplies VoidQueueStorage by resolving MposDatabaseProvider from its provider and passing it to
 * VoidQueueModule.voidQueueStorage, failing on a null result. The database provider is looked up
 * only when get() runs.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.processors.sydatra.VoidQueueStorage;
import io.mpos.shared.provider.MposDatabaseProvider;

import javax.inject.Provider;

/**
 * Singleton appears only as metadata. This class holds no instance, so each get() resolves the
 * database provider and calls the module anew.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class VoidQueueModule_VoidQueueStorageFactory implements Factory<VoidQueueStorage> {
  private final VoidQueueModule module;

  private final Provider<MposDatabaseProvider> mposDatabaseProvider;

  public VoidQueueModule_VoidQueueStorageFactory(VoidQueueModule module,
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
    // A null storage from the module triggers a NullPointerException rather than being returned.
    return Preconditions.checkNotNullFromProvides(instance.voidQueueStorage(mposDatabaseProvider));
  }
}
