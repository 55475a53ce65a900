/*
 * Supplies an AssetsHandler by handing the module's assetsHandler method an AssetsLoader taken
 * from the injected provider. The factory keeps no instance of its own. Each get() resolves the
 * loader and calls the module again, so reuse under the recorded singleton scope has to come from
 * whoever holds this factory.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.AssetsLoader;
import io.mpos.shared.helper.AssetsHandler;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AssetsHandlerModule_AssetsHandlerFactory implements Factory<AssetsHandler> {
  private final AssetsHandlerModule module;

  private final Provider<AssetsLoader> assetsLoaderProvider;

  public AssetsHandlerModule_AssetsHandlerFactory(AssetsHandlerModule module,
      Provider<AssetsLoader> assetsLoaderProvider) {
    this.module = module;
    this.assetsLoaderProvider = assetsLoaderProvider;
  }

  @Override
  public AssetsHandler get() {
    return assetsHandler(module, assetsLoaderProvider.get());
  }

  public static AssetsHandlerModule_AssetsHandlerFactory create(AssetsHandlerModule module,
      Provider<AssetsLoader> assetsLoaderProvider) {
    return new AssetsHandlerModule_AssetsHandlerFactory(module, assetsLoaderProvider);
  }

  public static AssetsHandler assetsHandler(AssetsHandlerModule instance,
      AssetsLoader assetsLoader) {
    // Throws NullPointerException if the module method returns null, so this binding never hands
    // out null.
    return Preconditions.checkNotNullFromProvides(instance.assetsHandler(assetsLoader));
  }
}
