/*
 * Supplies the MockConfiguration binding by delegating to
 * MockConfigurationModule.provideMockConfiguration. The same MockConfiguration type is later
 * requested by the PlatformToolkit factory in this package.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.mock.MockConfiguration;

/**
 * Singleton is recorded as metadata only. get() holds no MockConfiguration and calls into the
 * module each time it runs.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class MockConfigurationModule_ProvideMockConfigurationFactory implements Factory<MockConfiguration> {
  private final MockConfigurationModule module;

  private MockConfigurationModule_ProvideMockConfigurationFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public MockConfiguration get() {
    return provideMockConfiguration(module);
  }

  public static MockConfigurationModule_ProvideMockConfigurationFactory create(
      MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideMockConfigurationFactory(module);
  }

  public static MockConfiguration provideMockConfiguration(MockConfigurationModule instance) {
    // A null return from the module is turned into a NullPointerException here rather than being
    // passed on to consumers.
    return Preconditions.checkNotNullFromProvides(instance.provideMockConfiguration());
  }
}
