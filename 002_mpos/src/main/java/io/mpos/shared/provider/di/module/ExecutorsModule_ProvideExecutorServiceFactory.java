/*
 * Dagger factory for a plain Executor taken from the module's provideExecutorService method,
 * scoped to ProviderScope per its metadata.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
public final class ExecutorsModule_ProvideExecutorServiceFactory implements Factory<Executor> {
  private final ExecutorsModule module;

  private ExecutorsModule_ProvideExecutorServiceFactory(ExecutorsModule module) {
    this.module = module;
  }

  @Override
  public Executor get() {
    // Each call reaches the module again, so keeping one Executor per ProviderScope is left to
    // whoever holds this factory; a null result throws NullPointerException.
    return provideExecutorService(module);
  }

  public static ExecutorsModule_ProvideExecutorServiceFactory create(ExecutorsModule module) {
    return new ExecutorsModule_ProvideExecutorServiceFactory(module);
  }

  public static Executor provideExecutorService(ExecutorsModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideExecutorService());
  }
}
