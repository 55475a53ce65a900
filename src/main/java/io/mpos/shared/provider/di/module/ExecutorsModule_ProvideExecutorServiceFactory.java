/*
 * Supplies a plain Executor from the module's provideExecutorService method. It is bound under the
 * ProviderScope recorded above rather than the singleton scope used by most factories here. Each
 * get() calls the module again.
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

  public ExecutorsModule_ProvideExecutorServiceFactory(ExecutorsModule module) {
    this.module = module;
  }

  @Override
  public Executor get() {
    return provideExecutorService(module);
  }

  public static ExecutorsModule_ProvideExecutorServiceFactory create(ExecutorsModule module) {
    return new ExecutorsModule_ProvideExecutorServiceFactory(module);
  }

  public static Executor provideExecutorService(ExecutorsModule instance) {
    // A null return ends in NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideExecutorService());
  }
}
