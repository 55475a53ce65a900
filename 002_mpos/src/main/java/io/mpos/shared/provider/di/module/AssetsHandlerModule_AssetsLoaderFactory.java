/*
 * Dagger factory for the AssetsLoader, which comes straight from the module's assetsLoader method
 * with no other dependencies.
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

  private AssetsHandlerModule_AssetsLoaderFactory(AssetsHandlerModule module) {
    this.module = module;
  }

  @Override
  public AssetsLoader get() {
    // Each call goes back to the module and no instance is kept here, so reuse under the Singleton
    // scope depends on whoever holds this factory.
    return assetsLoader(module);
  }

  public static AssetsHandlerModule_AssetsLoaderFactory create(AssetsHandlerModule module) {
    return new AssetsHandlerModule_AssetsLoaderFactory(module);
  }

  public static AssetsLoader assetsLoader(AssetsHandlerModule instance) {
    // A null return throws NullPointerException here instead of flowing on to dependents.
    return Preconditions.checkNotNullFromProvides(instance.assetsLoader());
  }
}
