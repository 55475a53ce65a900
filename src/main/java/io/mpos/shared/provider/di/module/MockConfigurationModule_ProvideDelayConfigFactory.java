/*
 * Supplies the DelayConfig binding by calling MockConfigurationModule.provideDelayConfig with no
 * other inputs, and fails on a null result. The factory holds only the module, so each get() call
 * invokes the module method again. Its output type is the second input of the ProvideMockDelay
 * factory.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.config.DelayConfig;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MockConfigurationModule_ProvideDelayConfigFactory implements Factory<DelayConfig> {
  private final MockConfigurationModule module;

  public MockConfigurationModule_ProvideDelayConfigFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public DelayConfig get() {
    return provideDelayConfig(module);
  }

  public static MockConfigurationModule_ProvideDelayConfigFactory create(
      MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideDelayConfigFactory(module);
  }

  public static DelayConfig provideDelayConfig(MockConfigurationModule instance) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideDelayConfig());
  }
}
