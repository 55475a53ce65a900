/*
 * Supplies the MockState binding by delegating to MockConfigurationModule.provideMockState. It
 * takes no dependencies, so get() needs only the module captured at creation.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.mock.MockState;

/**
 * The Singleton scope is declared as metadata. The factory caches nothing itself, and each get()
 * calls the module.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class MockConfigurationModule_ProvideMockStateFactory implements Factory<MockState> {
  private final MockConfigurationModule module;

  private MockConfigurationModule_ProvideMockStateFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public MockState get() {
    return provideMockState(module);
  }

  public static MockConfigurationModule_ProvideMockStateFactory create(
      MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideMockStateFactory(module);
  }

  public static MockState provideMockState(MockConfigurationModule instance) {
    // Throws NullPointerException instead of returning null if provideMockState yields null.
    return Preconditions.checkNotNullFromProvides(instance.provideMockState());
  }
}
