/*
 * Supplies the Locale chosen by the module companion. The binding takes no inputs, so one shared
 * factory instance serves every caller of create().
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
public final class DefaultProviderModule_Companion_ProvideLocaleFactory implements Factory<Locale> {
  @Override
  public Locale get() {
    return provideLocale();
  }

  public static DefaultProviderModule_Companion_ProvideLocaleFactory create() {
    // Returns the one factory held by InstanceHolder instead of building a new object on each
    // call.
    return InstanceHolder.INSTANCE;
  }

  public static Locale provideLocale() {
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideLocale());
  }

  /**
   * Holder-class idiom: the JVM initializes INSTANCE once, when create() first touches this nested
   * class, and the code needs no locking.
   */
  private static final class InstanceHolder {
    private static final DefaultProviderModule_Companion_ProvideLocaleFactory INSTANCE = new DefaultProviderModule_Companion_ProvideLocaleFactory();
  }
}
