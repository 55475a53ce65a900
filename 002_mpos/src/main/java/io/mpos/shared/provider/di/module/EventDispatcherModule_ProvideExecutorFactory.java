/*
 * Dagger factory for the ExecutorService bound under the EventDispatcherExecutor qualifier named
 * in its metadata; the executor comes from the module's provideExecutor method.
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

  private EventDispatcherModule_ProvideExecutorFactory(EventDispatcherModule module) {
    this.module = module;
  }

  @Override
  public ExecutorService get() {
    // No scope is named, so each call reaches provideExecutor again; whether that yields a new
    // executor or a shared one is up to the module.
    return provideExecutor(module);
  }

  public static EventDispatcherModule_ProvideExecutorFactory create(
      EventDispatcherModule module) {
    return new EventDispatcherModule_ProvideExecutorFactory(module);
  }

  public static ExecutorService provideExecutor(EventDispatcherModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideExecutor());
  }
}
