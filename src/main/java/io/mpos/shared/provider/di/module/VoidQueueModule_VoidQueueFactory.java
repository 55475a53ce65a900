/*
 * Builds the VoidQueue from a ForceVoidTransactionServiceFactory and a VoidQueueStorage. It
 * resolves both providers on each get() and passes them to VoidQueueModule.voidQueue. The null
 * check on the result keeps a missing queue from reaching dependents.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory;
import io.mpos.shared.processors.sydatra.VoidQueue;
import io.mpos.shared.processors.sydatra.VoidQueueStorage;

import javax.inject.Provider;

/**
 * Singleton scope is metadata only. get() does no caching and calls the module each time it runs.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class VoidQueueModule_VoidQueueFactory implements Factory<VoidQueue> {
  private final VoidQueueModule module;

  private final Provider<ForceVoidTransactionServiceFactory> serviceFactoryProvider;

  private final Provider<VoidQueueStorage> storageProvider;

  public VoidQueueModule_VoidQueueFactory(VoidQueueModule module,
      Provider<ForceVoidTransactionServiceFactory> serviceFactoryProvider,
      Provider<VoidQueueStorage> storageProvider) {
    this.module = module;
    this.serviceFactoryProvider = serviceFactoryProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public VoidQueue get() {
    // The service factory is resolved before the storage, matching the order of the module
    // method's parameters.
    return voidQueue(module, serviceFactoryProvider.get(), storageProvider.get());
  }

  public static VoidQueueModule_VoidQueueFactory create(VoidQueueModule module,
      Provider<ForceVoidTransactionServiceFactory> serviceFactoryProvider,
      Provider<VoidQueueStorage> storageProvider) {
    return new VoidQueueModule_VoidQueueFactory(module, serviceFactoryProvider, storageProvider);
  }

  public static VoidQueue voidQueue(VoidQueueModule instance,
      ForceVoidTransactionServiceFactory serviceFactory, VoidQueueStorage storage) {
    // A null from the module raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.voidQueue(serviceFactory, storage));
  }
}
