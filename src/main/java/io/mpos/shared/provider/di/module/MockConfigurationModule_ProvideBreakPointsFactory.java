/*
 * Supplies the Breakpoints binding by calling MockConfigurationModule.provideBreakPoints with no
 * other inputs, and fails on a null result. The factory holds only the module, so every get() call
 * reaches the module method again. Its output type is the first input of the ProvideMockDelay
 * factory.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.mock.Breakpoints;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MockConfigurationModule_ProvideBreakPointsFactory implements Factory<Breakpoints> {
  private final MockConfigurationModule module;

  public MockConfigurationModule_ProvideBreakPointsFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public Breakpoints get() {
    return provideBreakPoints(module);
  }

  public static MockConfigurationModule_ProvideBreakPointsFactory create(
      MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideBreakPointsFactory(module);
  }

  public static Breakpoints provideBreakPoints(MockConfigurationModule instance) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideBreakPoints());
  }
}
