/*
 * Supplies the MockConfiguration binding by calling
 * MockConfigurationModule.provideMockConfiguration with no further dependencies, and rejects a
 * null result. get() and the static provideMockConfiguration share that single path. Since only
 * the module is stored, each get() call runs the module method again rather than reusing an
 * earlier result.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.mock.MockConfiguration;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MockConfigurationModule_ProvideMockConfigurationFactory implements Factory<MockConfiguration> {
  private final MockConfigurationModule module;

  public MockConfigurationModule_ProvideMockConfigurationFactory(MockConfigurationModule module) {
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
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so the
    // failure shows where the binding is resolved.
    return Preconditions.checkNotNullFromProvides(instance.provideMockConfiguration());
  }
}
