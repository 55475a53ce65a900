/*
 * Supplies a SqlDriverFactory by passing a PlatformToolkit, resolved on demand, to
 * PlatformToolkitModule.sqlDriverFactory. It ties the driver setup to whatever toolkit the toolkit
 * binding yields when get() runs.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SqlDriverFactory;

/**
 * Unscoped: nothing is cached here, and each get() resolves a toolkit and asks the module again.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PlatformToolkitModule_SqlDriverFactoryFactory implements Factory<SqlDriverFactory> {
  private final PlatformToolkitModule module;

  private final Provider<PlatformToolkit> toolkitProvider;

  private PlatformToolkitModule_SqlDriverFactoryFactory(PlatformToolkitModule module,
      Provider<PlatformToolkit> toolkitProvider) {
    this.module = module;
    this.toolkitProvider = toolkitProvider;
  }

  @Override
  public SqlDriverFactory get() {
    // Because the toolkit binding is also unscoped, the toolkit is requested afresh on each call.
    return sqlDriverFactory(module, toolkitProvider.get());
  }

  public static PlatformToolkitModule_SqlDriverFactoryFactory create(PlatformToolkitModule module,
      Provider<PlatformToolkit> toolkitProvider) {
    return new PlatformToolkitModule_SqlDriverFactoryFactory(module, toolkitProvider);
  }

  public static SqlDriverFactory sqlDriverFactory(PlatformToolkitModule instance,
      PlatformToolkit toolkit) {
    // Throws NullPointerException if sqlDriverFactory returns null, so consumers never see a null
    // driver factory.
    return Preconditions.checkNotNullFromProvides(instance.sqlDriverFactory(toolkit));
  }
}
