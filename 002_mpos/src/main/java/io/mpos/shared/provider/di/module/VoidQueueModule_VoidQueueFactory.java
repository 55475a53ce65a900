/*
 * Builds a VoidQueue for dependency injection by taking a ForceVoidTransactionServiceFactory, a
 * VoidQueueStorage and ProviderOptions from their providers and passing them to
 * VoidQueueModule.voidQueue. The instance method get and the static voidQueue method follow one
 * path, so both apply the same null check. The factory keeps no cache. Each get call resolves the
 * three providers again and asks the module for a new result, so reuse of one queue is not decided
 * here.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.provider.ProviderOptions;
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory;
import io.mpos.shared.processors.sydatra.VoidQueue;
import io.mpos.shared.processors.sydatra.VoidQueueStorage;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VoidQueueModule_VoidQueueFactory implements Factory<VoidQueue> {
  private final VoidQueueModule module;

  private final Provider<ForceVoidTransactionServiceFactory> serviceFactoryProvider;

  private final Provider<VoidQueueStorage> storageProvider;

  private final Provider<ProviderOptions> providerOptionsProvider;

  // Private, so instances come only through create. It stores the providers without calling them,
  // so no dependency is resolved until get runs.
  private VoidQueueModule_VoidQueueFactory(VoidQueueModule module,
      Provider<ForceVoidTransactionServiceFactory> serviceFactoryProvider,
      Provider<VoidQueueStorage> storageProvider, Provider<ProviderOptions> providerOptionsProvider) {
    this.module = module;
    this.serviceFactoryProvider = serviceFactoryProvider;
    this.storageProvider = storageProvider;
    this.providerOptionsProvider = providerOptionsProvider;
  }

  @Override
  public VoidQueue get() {
    return voidQueue(module, serviceFactoryProvider.get(), storageProvider.get(), providerOptionsProvider.get());
  }

  public static VoidQueueModule_VoidQueueFactory create(VoidQueueModule module,
      Provider<ForceVoidTransactionServiceFactory> serviceFactoryProvider,
      Provider<VoidQueueStorage> storageProvider, Provider<ProviderOptions> providerOptionsProvider) {
    return new VoidQueueModule_VoidQueueFactory(module, serviceFactoryProvider, storageProvider, providerOptionsProvider);
  }

  public static VoidQueue voidQueue(VoidQueueModule instance,
      ForceVoidTransactionServiceFactory serviceFactory, VoidQueueStorage storage,
      ProviderOptions providerOptions) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a caller never receives a null queue.
    return Preconditions.checkNotNullFromProvides(instance.voidQueue(serviceFactory, storage, providerOptions));
  }
}
