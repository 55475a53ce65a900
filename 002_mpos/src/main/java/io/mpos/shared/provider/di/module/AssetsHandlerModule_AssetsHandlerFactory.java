/*
 * Dagger factory that yields an AssetsHandler. It first pulls an AssetsLoader from its provider,
 * then passes it to the module's assetsHandler method. The static assetsHandler method does the
 * same step for callers that already hold a loader, so both routes share one null check.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.AssetsLoader;
import io.mpos.shared.helper.AssetsHandler;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AssetsHandlerModule_AssetsHandlerFactory implements Factory<AssetsHandler> {
  private final AssetsHandlerModule module;

  private final Provider<AssetsLoader> assetsLoaderProvider;

  private AssetsHandlerModule_AssetsHandlerFactory(AssetsHandlerModule module,
      Provider<AssetsLoader> assetsLoaderProvider) {
    this.module = module;
    this.assetsLoaderProvider = assetsLoaderProvider;
  }

  @Override
  public AssetsHandler get() {
    // The loader is fetched on every call and nothing is kept here, so the Singleton scope named
    // in the metadata has to be applied by whoever holds this factory.
    return assetsHandler(module, assetsLoaderProvider.get());
  }

  public static AssetsHandlerModule_AssetsHandlerFactory create(AssetsHandlerModule module,
      Provider<AssetsLoader> assetsLoaderProvider) {
    return new AssetsHandlerModule_AssetsHandlerFactory(module, assetsLoaderProvider);
  }

  public static AssetsHandler assetsHandler(AssetsHandlerModule instance,
      AssetsLoader assetsLoader) {
    return Preconditions.checkNotNullFromProvides(instance.assetsHandler(assetsLoader));
  }
}
