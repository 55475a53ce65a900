/*
 * Supplies the MockState binding by calling MockConfigurationModule.provideMockState with no other
 * inputs, and fails on a null result. The factory keeps only the module, so every get() call asks
 * the module for the state again.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.mock.MockState;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MockConfigurationModule_ProvideMockStateFactory implements Factory<MockState> {
  private final MockConfigurationModule module;

  public MockConfigurationModule_ProvideMockStateFactory(MockConfigurationModule module) {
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
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideMockState());
  }
}
