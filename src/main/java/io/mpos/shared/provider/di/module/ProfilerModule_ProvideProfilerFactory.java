/*
 * Supplies the Profiler binding straight from ProfilerModule.provideProfiler(), which takes no
 * dependencies, and rejects a null result.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.helper.Profiler;

/**
 * Singleton is recorded as metadata only. get() calls the module each time it runs.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ProfilerModule_ProvideProfilerFactory implements Factory<Profiler> {
  private final ProfilerModule module;

  public ProfilerModule_ProvideProfilerFactory(ProfilerModule module) {
    this.module = module;
  }

  @Override
  public Profiler get() {
    return provideProfiler(module);
  }

  public static ProfilerModule_ProvideProfilerFactory create(ProfilerModule module) {
    return new ProfilerModule_ProvideProfilerFactory(module);
  }

  public static Profiler provideProfiler(ProfilerModule instance) {
    // Throws a NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideProfiler());
  }
}
