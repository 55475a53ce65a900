/*
 * Supplies the DelayConfig binding by handing the request to
 * MockConfigurationModule.provideDelayConfig. Both get() and the static provideDelayConfig go
 * through one path, so both apply the same null check.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.config.DelayConfig;

/**
 * The Singleton scope is only recorded here. get() keeps no instance and asks the module again on
 * every call, so any single shared instance has to come from whatever wraps this factory.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class MockConfigurationModule_ProvideDelayConfigFactory implements Factory<DelayConfig> {
  private final MockConfigurationModule module;

  private MockConfigurationModule_ProvideDelayConfigFactory(MockConfigurationModule module) {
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
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
    // no caller ever gets a null DelayConfig.
    return Preconditions.checkNotNullFromProvides(instance.provideDelayConfig());
  }
}
