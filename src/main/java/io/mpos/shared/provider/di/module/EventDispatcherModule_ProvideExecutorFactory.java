/*
 * Supplies the ExecutorService that the module marks with the EventDispatcherExecutor qualifier,
 * by calling provideExecutor on each get(). With empty scope metadata, every get() reaches the
 * module again, so whether callers share one executor rests on what the module returns.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.concurrent.ExecutorService;

@ScopeMetadata
@QualifierMetadata("io.mpos.shared.provider.di.module.EventDispatcherExecutor")
@DaggerGenerated
public final class EventDispatcherModule_ProvideExecutorFactory implements Factory<ExecutorService> {
  private final EventDispatcherModule module;

  public EventDispatcherModule_ProvideExecutorFactory(EventDispatcherModule module) {
    this.module = module;
  }

  @Override
  public ExecutorService get() {
    return provideExecutor(module);
  }

  public static EventDispatcherModule_ProvideExecutorFactory create(EventDispatcherModule module) {
    return new EventDispatcherModule_ProvideExecutorFactory(module);
  }

  public static ExecutorService provideExecutor(EventDispatcherModule instance) {
    // Throws NullPointerException on a null executor.
    return Preconditions.checkNotNullFromProvides(instance.provideExecutor());
  }
}
