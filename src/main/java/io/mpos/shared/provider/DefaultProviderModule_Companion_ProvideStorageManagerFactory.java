/*
 * Supplies the LegacyOfflineStorageManager that the module companion takes from a DefaultProvider.
 * Each get() resolves the DefaultProvider and calls provideStorageManager with it. The answer must
 * not be null.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.storage.LegacyOfflineStorageManager;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideStorageManagerFactory implements Factory<LegacyOfflineStorageManager> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideStorageManagerFactory(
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

  public static LegacyOfflineStorageManager provideStorageManager(DefaultProvider defaultProvider) {
    // Direct callers get the same check as get(): a null manager from the companion causes a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideStorageManager(defaultProvider));
  }
}
