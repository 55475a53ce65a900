/*
 * Supplies ProcessingWorkflowFactory instances for Dagger from a Profiler, ProviderOptions, a
 * VoidQueue and a FeatureToggleManager. get delegates to createContext, which resolves the four
 * providers and builds through newInstance. The static create builds this supplier from provider
 * references without resolving them.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.sydatra.VoidQueue;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WorkflowContextFactory implements Factory<ProcessingWorkflowFactory> {
  private final Provider<Profiler> profiler;

  private final Provider<ProviderOptions> providerOptions;

  private final Provider<VoidQueue> voidQueue;

  private final Provider<FeatureToggleManager> featureToggleManager;

  public WorkflowContextFactory(Provider<Profiler> profiler,
      Provider<ProviderOptions> providerOptions, Provider<VoidQueue> voidQueue,
      Provider<FeatureToggleManager> featureToggleManager) {
    this.profiler = profiler;
    this.providerOptions = providerOptions;
    this.voidQueue = voidQueue;
    this.featureToggleManager = featureToggleManager;
  }

  @Override
  public ProcessingWorkflowFactory get() {
    return createContext();
  }

  /**
   * Resolves the providers in constructor order on every call: profiler, options, void queue,
   * feature toggles.
   */
  public ProcessingWorkflowFactory createContext() {
    return newInstance(profiler.get(), providerOptions.get(), voidQueue.get(), featureToggleManager.get());
  }

  public static WorkflowContextFactory create(Provider<Profiler> profiler,
      Provider<ProviderOptions> providerOptions, Provider<VoidQueue> voidQueue,
      Provider<FeatureToggleManager> featureToggleManager) {
    return new WorkflowContextFactory(profiler, providerOptions, voidQueue, featureToggleManager);
  }

  /**
   * Direct construction with already resolved values; it performs no null checks.
   */
  public static ProcessingWorkflowFactory newInstance(Profiler profiler,
      ProviderOptions providerOptions, VoidQueue voidQueue, FeatureToggleManager featureToggleManager) {
    return new ProcessingWorkflowFactory(profiler, providerOptions, voidQueue, featureToggleManager);
  }
}
