/*
 * Derives a LegacyOfflineStorageManager binding from a DefaultProvider. Each get first resolves
 * the DefaultProvider, and the component decides whether that builds a new one or returns one it
 * holds. The DefaultProvider is then passed to the module's provideStorageManager, and a null
 * result is rejected through Preconditions.checkNotNullFromProvides.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.storage.LegacyOfflineStorageManager;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideStorageManagerFactory implements Factory<LegacyOfflineStorageManager> {
  private final Provider<DefaultProvider> defaultProvider;

  private DefaultProviderModule_Companion_ProvideStorageManagerFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public LegacyOfflineStorageManager get() {
    return provideStorageManager(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideStorageManagerFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideStorageManagerFactory(defaultProvider);
  }

  /**
   * Usable without Dagger when a DefaultProvider is already at hand; it never returns null and
   * throws NullPointerException instead.
   */
  public static LegacyOfflineStorageManager provideStorageManager(DefaultProvider defaultProvider) {
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideStorageManager(defaultProvider));
  }
}
