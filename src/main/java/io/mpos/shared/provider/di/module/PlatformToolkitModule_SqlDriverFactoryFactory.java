/*
 * Derives the SqlDriverFactory from a PlatformToolkit by resolving the toolkit provider and
 * passing it to PlatformToolkitModule.sqlDriverFactory, with a null check on the result.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SqlDriverFactory;

import javax.inject.Provider;

/**
 * Unscoped: every get() resolves the toolkit provider again and calls the module anew, and this
 * class keeps no instance.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PlatformToolkitModule_SqlDriverFactoryFactory implements Factory<SqlDriverFactory> {
  private final PlatformToolkitModule module;

  private final Provider<PlatformToolkit> toolkitProvider;

  public PlatformToolkitModule_SqlDriverFactoryFactory(PlatformToolkitModule module,
      Provider<PlatformToolkit> toolkitProvider) {
    this.module = module;
    this.toolkitProvider = toolkitProvider;
  }

  @Override
  public SqlDriverFactory get() {
    return sqlDriverFactory(module, toolkitProvider.get());
  }

  public static PlatformToolkitModule_SqlDriverFactoryFactory create(PlatformToolkitModule module,
      Provider<PlatformToolkit> toolkitProvider) {
    return new PlatformToolkitModule_SqlDriverFactoryFactory(module, toolkitProvider);
  }

  public static SqlDriverFactory sqlDriverFactory(PlatformToolkitModule instance,
      PlatformToolkit toolkit) {
    // A null driver factory from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.sqlDriverFactory(toolkit));
  }
}
