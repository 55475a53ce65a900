/*
 * Builds an EventDispatcher by resolving an ExecutorService and passing it to the module's
 * provideEventDispatcher method. The scope metadata is empty, so each get() returns whatever the
 * module produces for a freshly resolved executor. Whether that executor is shared depends on how
 * its own provider is bound.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.EventDispatcher;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("io.mpos.shared.provider.di.module.EventDispatcherExecutor")
@DaggerGenerated
public final class EventDispatcherModule_ProvideEventDispatcherFactory implements Factory<EventDispatcher> {
  private final EventDispatcherModule module;

  /**
   * The EventDispatcherExecutor qualifier recorded above matches the one on the executor factory
   * of the same module.
   */
  private final Provider<ExecutorService> executorServiceProvider;

  public EventDispatcherModule_ProvideEventDispatcherFactory(EventDispatcherModule module,
      Provider<ExecutorService> executorServiceProvider) {
    this.module = module;
    this.executorServiceProvider = executorServiceProvider;
  }

  @Override
  public EventDispatcher get() {
    return provideEventDispatcher(module, executorServiceProvider.get());
  }

  public static EventDispatcherModule_ProvideEventDispatcherFactory create(
      EventDispatcherModule module, Provider<ExecutorService> executorServiceProvider) {
    return new EventDispatcherModule_ProvideEventDispatcherFactory(module, executorServiceProvider);
  }

  public static EventDispatcher provideEventDispatcher(EventDispatcherModule instance,
      ExecutorService executorService) {
    // A null dispatcher fails fast with NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideEventDispatcher(executorService));
  }
}
