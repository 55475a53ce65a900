/*
 * Supplies the AssetsLoader by calling the module's assetsLoader method with no further inputs.
 * Each get() calls it again, since the factory stores nothing but the module.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.AssetsLoader;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AssetsHandlerModule_AssetsLoaderFactory implements Factory<AssetsLoader> {
  private final AssetsHandlerModule module;

  public AssetsHandlerModule_AssetsLoaderFactory(AssetsHandlerModule module) {
    this.module = module;
  }

  @Override
  public AssetsLoader get() {
    return assetsLoader(module);
  }

  public static AssetsHandlerModule_AssetsLoaderFactory create(AssetsHandlerModule module) {
    return new AssetsHandlerModule_AssetsLoaderFactory(module);
  }

  public static AssetsLoader assetsLoader(AssetsHandlerModule instance) {
    // A null return from the module fails here with NullPointerException, before it can reach
    // anything that depends on an AssetsLoader.
    return Preconditions.checkNotNullFromProvides(instance.assetsLoader());
  }
}
