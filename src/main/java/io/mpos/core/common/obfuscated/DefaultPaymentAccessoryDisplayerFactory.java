/*
 * Lets Dagger build a DefaultPaymentAccessoryDisplayer: get() asks the provider for a display
 * module on each call and passes it to newInstance, which calls the @Inject constructor.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Dagger factory for the displayer. Every get() builds a new displayer around the helper the
 * provider gives.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultPaymentAccessoryDisplayerFactory implements Factory<DefaultPaymentAccessoryDisplayer> {
  /**
   * Asked once per get(), so whether displayers share a module depends on how the provider is
   * bound.
   */
  private final Provider<PaymentDisplayModule> displayModuleProvider;

  public DefaultPaymentAccessoryDisplayerFactory(Provider<PaymentDisplayModule> displayModuleProvider) {
    this.displayModuleProvider = displayModuleProvider;
  }

  @Override
  public DefaultPaymentAccessoryDisplayer get() {
    return newInstance(displayModuleProvider.get());
  }

  public static DefaultPaymentAccessoryDisplayerFactory create(Provider<PaymentDisplayModule> displayModuleProvider) {
    return new DefaultPaymentAccessoryDisplayerFactory(displayModuleProvider);
  }

  /**
   * Also callable without a provider when the module is already at hand.
   */
  public static DefaultPaymentAccessoryDisplayer newInstance(PaymentDisplayModule displayModule) {
    return new DefaultPaymentAccessoryDisplayer(displayModule);
  }
}
