/*
 * Builds a Feature from a ServerGateway and a TerminalGateway by passing both to
 * TransactionProviderModule.provideFeature$mpos_core. The two gateways are held as providers and
 * resolved only when get() runs, server gateway first, then terminal gateway, following Java's
 * left-to-right argument order. The static helper makes the module call and rejects a null result,
 * so a caller that already holds both gateways can use it directly.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import io.mpos.core.common.obfuscated.Feature;
import io.mpos.core.common.obfuscated.ServerGateway;
import io.mpos.core.common.obfuscated.TerminalGateway;

import javax.inject.Provider;

@ScopeMetadata("io.mpos.shared.provider.di.ProviderScope")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvideFeature$mpos_coreFactory implements Factory<Feature> {
  private final TransactionProviderModule module;

  private final Provider<ServerGateway> serverGatewayProvider;

  private final Provider<TerminalGateway> terminalGatewayProvider;

  public TransactionProviderModule_ProvideFeature$mpos_coreFactory(
      TransactionProviderModule module, Provider<ServerGateway> serverGatewayProvider,
      Provider<TerminalGateway> terminalGatewayProvider) {
    this.module = module;
    this.serverGatewayProvider = serverGatewayProvider;
    this.terminalGatewayProvider = terminalGatewayProvider;
  }

  @Override
  public Feature get() {
    // Each call asks both providers again and calls the module again; the factory keeps no
    // Feature, so any reuse of one instance has to come from whatever wraps it.
    return provideFeature$mpos_core(module, serverGatewayProvider.get(), terminalGatewayProvider.get());
  }

  public static TransactionProviderModule_ProvideFeature$mpos_coreFactory create(
      TransactionProviderModule module, Provider<ServerGateway> serverGatewayProvider,
      Provider<TerminalGateway> terminalGatewayProvider) {
    return new TransactionProviderModule_ProvideFeature$mpos_coreFactory(module, serverGatewayProvider, terminalGatewayProvider);
  }

  public static Feature provideFeature$mpos_core(TransactionProviderModule instance,
      ServerGateway serverGateway, TerminalGateway terminalGateway) {
    return Preconditions.checkNotNullFromProvides(instance.provideFeature$mpos_core(serverGateway, terminalGateway));
  }
}
