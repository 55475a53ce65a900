/*
 * Dagger factory that supplies an AbstractImageHelper. Each get() takes a PlatformToolkit from the
 * injected provider and passes it to DefaultProviderModule.Companion.provideImageHelper. The
 * static provide method can be used without building a factory, and create() only wraps the
 * toolkit provider.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.AbstractImageHelper;
import io.mpos.platform.PlatformToolkit;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings("deprecation")
public final class DefaultProviderModule_Companion_ProvideImageHelperFactory implements Factory<AbstractImageHelper> {
  /**
   * Resolved again on every get(). This factory keeps no image helper between calls.
   */
  private final Provider<PlatformToolkit> platformKitProvider;

  private DefaultProviderModule_Companion_ProvideImageHelperFactory(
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
    // Throws through Dagger's precondition check if the module returns null instead of a helper.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideImageHelper(platformKit));
  }
}
