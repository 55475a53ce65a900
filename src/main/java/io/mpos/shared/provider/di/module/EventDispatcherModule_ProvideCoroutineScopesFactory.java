/*
 * Supplies the MainScopeProvider from the module's provideCoroutineScopes method. The factory has
 * no other inputs and calls the module on each get().
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.platform.MainScopeProvider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class EventDispatcherModule_ProvideCoroutineScopesFactory implements Factory<MainScopeProvider> {
  private final EventDispatcherModule module;

  public EventDispatcherModule_ProvideCoroutineScopesFactory(EventDispatcherModule module) {
    this.module = module;
  }

  @Override
  public MainScopeProvider get() {
    return provideCoroutineScopes(module);
  }

  public static EventDispatcherModule_ProvideCoroutineScopesFactory create(
      EventDispatcherModule module) {
    return new EventDispatcherModule_ProvideCoroutineScopesFactory(module);
  }

  public static MainScopeProvider provideCoroutineScopes(EventDispatcherModule instance) {
    // Unlike the executor and dispatcher factories of the same module, this one records the
    // singleton scope and no qualifier, so it binds the plain MainScopeProvider type.
    return Preconditions.checkNotNullFromProvides(instance.provideCoroutineScopes());
  }
}
