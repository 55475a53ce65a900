/*
 * Creates AccessoryUpdateWorkflow instances by combining three per-call arguments with
 * dependencies taken from injected providers. The instance create takes the operations, accessory
 * and update checker. It fetches the whitelist cache, provider options, processing workflow
 * factory, profiler and display module from their providers. Everything is then passed to
 * newInstance, which calls the workflow constructor.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.helper.Profiler;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AccessoryUpdateWorkflow_Factory {
  private final Provider<WhitelistCache> cacheProvider;

  private final Provider<ProviderOptions> optionsProvider;

  private final Provider<ProcessingWorkflowFactory> handlerProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<PaymentDisplayModule> prompterProvider;

  public AccessoryUpdateWorkflow_Factory(
      Provider<WhitelistCache> cacheProvider,
      Provider<ProviderOptions> optionsProvider,
      Provider<ProcessingWorkflowFactory> handlerProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentDisplayModule> prompterProvider) {
    this.cacheProvider = cacheProvider;
    this.optionsProvider = optionsProvider;
    this.handlerProvider = handlerProvider;
    this.profilerProvider = profilerProvider;
    this.prompterProvider = prompterProvider;
  }

  public AccessoryUpdateWorkflow create(
      AccessoryOperations accessoryOperations,
      AbstractPaymentAccessory abstractPaymentAccessory,
      AccessoryUpdateCheckWorkflow accessoryUpdateCheckWorkflow) {
    // Each provider's get() runs on every create call, so whether workflows share these objects
    // depends on how the providers are bound.
    return newInstance(accessoryOperations, cacheProvider.get(), optionsProvider.get(), abstractPaymentAccessory, accessoryUpdateCheckWorkflow, handlerProvider.get(), profilerProvider.get(), prompterProvider.get());
  }

  /**
   * Builds the factory itself from its five providers; workflows are made by the instance create.
   */
  public static AccessoryUpdateWorkflow_Factory create(
      Provider<WhitelistCache> cacheProvider,
      Provider<ProviderOptions> optionsProvider,
      Provider<ProcessingWorkflowFactory> handlerProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentDisplayModule> prompterProvider) {
    return new AccessoryUpdateWorkflow_Factory(cacheProvider, optionsProvider, handlerProvider, profilerProvider, prompterProvider);
  }

  public static AccessoryUpdateWorkflow newInstance(
      AccessoryOperations accessoryOperations, WhitelistCache cache, ProviderOptions options,
      AbstractPaymentAccessory abstractPaymentAccessory,
      AccessoryUpdateCheckWorkflow accessoryUpdateCheckWorkflow,
      ProcessingWorkflowFactory handler, Profiler profiler, PaymentDisplayModule prompter) {
    // Arguments follow the constructor order: operations, cache, options, accessory, checker,
    // processing factory, profiler, display module. The per-call values sit in positions one, four
    // and five.
    return new AccessoryUpdateWorkflow(accessoryOperations, cache, options, abstractPaymentAccessory, accessoryUpdateCheckWorkflow, handler, profiler, prompter);
  }
}
