/*
 * Dagger factory that supplies a Locale from DefaultProviderModule.Companion.provideLocale. It has
 * no dependencies, so create() always returns one shared instance.
 */
package io.mpos.shared.provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.Locale;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings("deprecation")
public final class DefaultProviderModule_Companion_ProvideLocaleFactory implements Factory<Locale> {
  @Override
  public Locale get() {
    // Calls the module on every request, so any caching of the Locale is left to the module.
    return provideLocale();
  }

  public static DefaultProviderModule_Companion_ProvideLocaleFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Locale provideLocale() {
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideLocale());
  }

  /**
   * Class initialization creates INSTANCE once, on first use of create(), and every caller then
   * shares it.
   */
  private static final class InstanceHolder {
    static final DefaultProviderModule_Companion_ProvideLocaleFactory INSTANCE = new DefaultProviderModule_Companion_ProvideLocaleFactory();
  }
}
