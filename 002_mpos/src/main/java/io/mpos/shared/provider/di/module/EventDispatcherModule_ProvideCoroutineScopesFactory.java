/*
 * Dagger factory for the MainScopeProvider returned by the module's provideCoroutineScopes method,
 * which takes no dependencies.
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

  private EventDispatcherModule_ProvideCoroutineScopesFactory(EventDispatcherModule module) {
    this.module = module;
  }

  @Override
  public MainScopeProvider get() {
    // Each call reaches the module again and nothing is cached here, so reuse under the Singleton
    // scope named in the metadata is left to whoever holds this factory.
    return provideCoroutineScopes(module);
  }

  public static EventDispatcherModule_ProvideCoroutineScopesFactory create(
      EventDispatcherModule module) {
    return new EventDispatcherModule_ProvideCoroutineScopesFactory(module);
  }

  public static MainScopeProvider provideCoroutineScopes(EventDispatcherModule instance) {
    // A null result is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideCoroutineScopes());
  }
}
