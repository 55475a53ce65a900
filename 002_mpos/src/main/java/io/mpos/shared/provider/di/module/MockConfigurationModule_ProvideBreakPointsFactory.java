/*
 * Supplies the Breakpoints object from the module's provideBreakPoints method, which needs no
 * inputs, and records its scope as javax.inject.Singleton. get() calls the module anew each time.
 * A null result throws a NullPointerException.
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
public final class MockConfigurationModule_ProvideBreakPointsFactory implements Factory<Breakpoints> {
  private final MockConfigurationModule module;

  private MockConfigurationModule_ProvideBreakPointsFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public Breakpoints get() {
    return provideBreakPoints(module);
  }

  public static MockConfigurationModule_ProvideBreakPointsFactory create(MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideBreakPointsFactory(module);
  }

  /**
   * Proxies {@link MockConfigurationModule#provideBreakPoints()}.
   */
  public static Breakpoints provideBreakPoints(MockConfigurationModule instance) {
    // A null Breakpoints value from the module stops injection here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideBreakPoints());
  }
}
