/*
 * Builds the MockDelay binding from Breakpoints and DelayConfig. Both are taken from their
 * providers only when get() runs, then passed to MockConfigurationModule.provideMockDelay, and the
 * result is null-checked. The two inputs have the output types of the ProvideBreakPoints and
 * ProvideDelayConfig factories.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.mock.Breakpoints;
import io.mpos.mock.MockDelay;
import io.mpos.shared.config.DelayConfig;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MockConfigurationModule_ProvideMockDelayFactory implements Factory<MockDelay> {
  private final MockConfigurationModule module;

  // Queried first in get(), before delayConfigProvider, because Java evaluates arguments left to
  // right.
  private final Provider<Breakpoints> breakpointsProvider;

  // Its provider's own scoping decides whether each MockDelay built here sees the same
  // DelayConfig.
  private final Provider<DelayConfig> delayConfigProvider;

  public MockConfigurationModule_ProvideMockDelayFactory(MockConfigurationModule module,
      Provider<Breakpoints> breakpointsProvider, Provider<DelayConfig> delayConfigProvider) {
    this.module = module;
    this.breakpointsProvider = breakpointsProvider;
    this.delayConfigProvider = delayConfigProvider;
  }

  @Override
  public MockDelay get() {
    return provideMockDelay(module, breakpointsProvider.get(), delayConfigProvider.get());
  }

  public static MockConfigurationModule_ProvideMockDelayFactory create(
      MockConfigurationModule module, Provider<Breakpoints> breakpointsProvider,
      Provider<DelayConfig> delayConfigProvider) {
    return new MockConfigurationModule_ProvideMockDelayFactory(module, breakpointsProvider, delayConfigProvider);
  }

  public static MockDelay provideMockDelay(MockConfigurationModule instance,
      Breakpoints breakpoints, DelayConfig delayConfig) {
    // Throws NullPointerException if the module returns null instead of a MockDelay.
    return Preconditions.checkNotNullFromProvides(instance.provideMockDelay(breakpoints, delayConfig));
  }
}
