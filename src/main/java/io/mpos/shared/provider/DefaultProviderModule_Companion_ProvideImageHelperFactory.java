/*
 * Supplies an AbstractImageHelper built from the PlatformToolkit. get() resolves the toolkit from
 * its Provider on every call, hands it to provideImageHelper on the module companion, and rejects
 * a null result. No scope or qualifier is recorded, so each request goes through the companion
 * again.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.AbstractImageHelper;
import io.mpos.platform.PlatformToolkit;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultProviderModule_Companion_ProvideImageHelperFactory implements Factory<AbstractImageHelper> {
  private final Provider<PlatformToolkit> platformKitProvider;

  public DefaultProviderModule_Companion_ProvideImageHelperFactory(
      Provider<PlatformToolkit> platformKitProvider) {
    this.platformKitProvider = platformKitProvider;
  }

  @Override
  public AbstractImageHelper get() {
    return provideImageHelper(platformKitProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideImageHelperFactory create(
      Provider<PlatformToolkit> platformKitProvider) {
    return new DefaultProviderModule_Companion_ProvideImageHelperFactory(platformKitProvider);
  }

  public static AbstractImageHelper provideImageHelper(PlatformToolkit platformKit) {
    // Direct callers that already hold a toolkit can skip the Provider. They still get the same
    // null check.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideImageHelper(platformKit));
  }
}
