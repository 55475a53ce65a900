/*
 * Builds a MockDelay from two dependencies, Breakpoints and DelayConfig, which it takes from
 * providers and passes to MockConfigurationModule.provideMockDelay. The providers are stored when
 * the factory is made but are queried only inside get(), so neither dependency is resolved until a
 * MockDelay is actually requested. DelayConfig is the same type the provideDelayConfig factory
 * supplies.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.mock.Breakpoints;
import io.mpos.mock.MockDelay;
import io.mpos.shared.config.DelayConfig;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class MockConfigurationModule_ProvideMockDelayFactory implements Factory<MockDelay> {
  private final MockConfigurationModule module;

  /**
   * Kept as a Provider rather than a value, so a fresh lookup happens on every get().
   */
  private final Provider<Breakpoints> breakpointsProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  private MockConfigurationModule_ProvideMockDelayFactory(MockConfigurationModule module,
      Provider<Breakpoints> breakpointsProvider, Provider<DelayConfig> delayConfigProvider) {
    this.module = module;
    this.breakpointsProvider = breakpointsProvider;
    this.delayConfigProvider = delayConfigProvider;
  }

  @Override
  public MockDelay get() {
    // Java evaluates arguments from left to right, so Breakpoints is obtained before DelayConfig.
    // Each call to get() asks both providers again.
    return provideMockDelay(module, breakpointsProvider.get(), delayConfigProvider.get());
  }

  public static MockConfigurationModule_ProvideMockDelayFactory create(MockConfigurationModule module,
      Provider<Breakpoints> breakpointsProvider, Provider<DelayConfig> delayConfigProvider) {
    return new MockConfigurationModule_ProvideMockDelayFactory(module, breakpointsProvider, delayConfigProvider);
  }

  public static MockDelay provideMockDelay(MockConfigurationModule instance,
      Breakpoints breakpoints, DelayConfig delayConfig) {
    // The static form lets callers pass already-resolved values. The null check still applies to
    // whatever the module returns.
    return Preconditions.checkNotNullFromProvides(instance.provideMockDelay(breakpoints, delayConfig));
  }
}
