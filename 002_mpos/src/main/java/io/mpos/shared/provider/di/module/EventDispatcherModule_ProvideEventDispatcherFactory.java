/*
 * Dagger factory for the EventDispatcher. get() first takes an ExecutorService from its provider,
 * then has the module's provideEventDispatcher build the dispatcher around it, and rejects a null
 * result with a NullPointerException. The metadata names the EventDispatcherExecutor qualifier,
 * the same one the ExecutorService factory here carries, and names no scope.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.EventDispatcher;

import java.util.concurrent.ExecutorService;

@ScopeMetadata
@QualifierMetadata("io.mpos.shared.provider.di.module.EventDispatcherExecutor")
@DaggerGenerated
public final class EventDispatcherModule_ProvideEventDispatcherFactory implements Factory<EventDispatcher> {
  private final EventDispatcherModule module;

  private final Provider<ExecutorService> executorServiceProvider;

  private EventDispatcherModule_ProvideEventDispatcherFactory(EventDispatcherModule module,
      Provider<ExecutorService> executorServiceProvider) {
    this.module = module;
    this.executorServiceProvider = executorServiceProvider;
  }

  @Override
  public EventDispatcher get() {
    // With no scope named, nothing here asks for reuse: each get() asks the executor provider
    // again and calls the module again, so a new dispatcher results unless the module returns a
    // shared one.
    return provideEventDispatcher(module, executorServiceProvider.get());
  }

  public static EventDispatcherModule_ProvideEventDispatcherFactory create(
      EventDispatcherModule module, Provider<ExecutorService> executorServiceProvider) {
    return new EventDispatcherModule_ProvideEventDispatcherFactory(module, executorServiceProvider);
  }

  public static EventDispatcher provideEventDispatcher(EventDispatcherModule instance,
      ExecutorService executorService) {
    return Preconditions.checkNotNullFromProvides(instance.provideEventDispatcher(executorService));
  }
}
